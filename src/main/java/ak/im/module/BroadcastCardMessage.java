/*
 * Carries a contact or group card inside a broadcast, built from a ChatMessageBuilder when sending
 * or from stored columns when restoring. attachToJson writes the four card fields under the same
 * keys the restoring constructor reads, so a key renamed on one side loses that field when the
 * broadcast is loaded again.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * A broadcast contact or group card: card type, the user or group name, nickname and avatar.
 */
public class BroadcastCardMessage extends BroadcastBaseMessage {

    private String cardType;
    private String name;
    private String nickname;
    private String avatarUrl;

    public BroadcastCardMessage(List<String> targets, ChatMessageBuilder builder) {
        super(targets, builder);
        this.cardType = builder.getCardType();
        this.name = builder.getCardName();
        this.nickname = builder.getCardNickname();
        this.avatarUrl = builder.getCardAvatarUrl();
    }

    public BroadcastCardMessage(String contentType, long timestamp, String destroy, String attachJson, String targetsJson) {
        super(contentType, timestamp, destroy, attachJson, targetsJson);
        // The attach JSON is parsed once, and the same object feeds both loadAttach and the card
        // fields read below.
        JSONObject o = parseAttach(attachJson);
        loadAttach(o);
        cardType = o.getString("cardType");
        name = o.getString("name");
        nickname = o.getString("nickname");
        avatarUrl = o.getString("avatarUrl");
    }

    @Override
    public JSONObject attachToJson() {
        // The card keys are added on top of whatever the base attach object already holds.
        JSONObject o = super.attachToJson();
        o.put("cardType", cardType);
        o.put("name", name);
        o.put("nickname", nickname);
        o.put("avatarUrl", avatarUrl);
        return o;
    }

    public String getCardType() {
        return cardType;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
