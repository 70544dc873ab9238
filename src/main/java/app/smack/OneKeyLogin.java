/*
 * Builds a set-type IQ that asks the server to change one group's properties, and also serves as
 * the parsed form of the server's reply. The public constructor fills the request fields and
 * addresses the IQ from the current user to the app's XMPP domain. Serialization then runs
 * buildRequest, which maps each key to a protobuf field and, for the two member-list keys, merges
 * the change into the list read from GroupManager. The provider creates an empty instance with the
 * private constructor and feeds each text node of the reply to parseResults, whose decoded
 * response getmUpdateResult returns.
 */
package app.smack;

import ak.im.module.Group;
import im.sdk.manager.GroupManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Changes group settings on the server. keys and values are the caller's parallel arrays (the
 * same keys GroupManager applies locally once the server agrees); they are turned into one
 * MucRoomSetPropertiesRequest, sent Base64 in req beside the group's simple name. For
 * "group_manager" and "ban_speak_mems" the value is a user name and the next value "true" (add) or
 * "false" (remove): the request then carries the group's whole new list, or the empty flag when no
 * one is left. The reply is a MucRoomSetPropertiesResponse with the new version codes.
 */
public class OneKeyLogin extends BaseAkIQ {
    private static final String ELEMENT = "mucroom";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucroom#setproperties";
    private static final String TAG = "UpdateGroupInfoIQ";

    /**
     * True only for instances made by the public constructor; decides whether serialization writes
     * the request or echoes the received result.
     */
    private boolean isRequest;
    private final String roomName;
    private final String[] keys;
    private final String[] values;
    /**
     * Raw Base64 text of the reply, kept so that a parsed reply serializes back as a result
     * element.
     */
    private String resultText;
    private Akeychat.MucRoomSetPropertiesResponse updateResult;

    public OneKeyLogin(String roomName, String[] keys, String[] values) {
        super(ELEMENT, NAMESPACE);
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.roomName = roomName;
        this.keys = keys;
        this.values = values;
        isRequest = true;
    }

    /**
     * Used only by the provider: all request fields stay null and isRequest stays false, so only
     * the result can be written.
     */
    private OneKeyLogin() {
        super(ELEMENT, NAMESPACE);
        roomName = null;
        keys = null;
        values = null;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag of the child element before its children are appended.
        xml.append(">");
        if (isRequest) {
            xml.optElement("mucroomname", roomName);
            // buildRequest runs on every serialization, so the manager and banned lists reflect
            // the group as GroupManager holds it at that moment, not when the IQ was constructed.
            xml.optElement("req", Base64Codec.encodeBytes(buildRequest().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    private Akeychat.MucRoomSetPropertiesRequest buildRequest() {
        Akeychat.MucRoomSetPropertiesRequest.Builder b = Akeychat.MucRoomSetPropertiesRequest.newBuilder();
        // keys and values are read by the same index, so values needs at least as many entries as
        // keys.
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String value = values[i];
            switch (key) {
                case "subject":
                    b.setSubject(value);
                    break;
                case "news":
                    b.setNews(value);
                    break;
                case "security":
                    b.setSecurity(Boolean.parseBoolean(value));
                    break;
                case "avatarUrl":
                    b.setAvatarUrl(value);
                    break;
                case "only_owner_voice":
                    b.setOnlyOwnerVoice(Boolean.parseBoolean(value));
                    break;
                case "only_audio":
                    b.setOnlyAudio(Boolean.parseBoolean(value));
                    break;
                case "akeyid":
                    b.setAkeyid(value);
                    break;
                case "akeyidsearchswitch":
                    b.setAkeyidsearch(Boolean.parseBoolean(value));
                    break;
                case "screenshot_punish":
                    b.setScreenshotPunish(Boolean.parseBoolean(value));
                    break;
                case "read_screenshot_punish":
                    b.setReadonlyScreenshotPunish(Boolean.parseBoolean(value));
                    break;
                case "public_group":
                    b.setIsPublic(Boolean.parseBoolean(value));
                    break;
                case "black_board":
                    // "true" lets members post to the board (the group keeps it as not forbidden)
                    b.setMemberSendTopMessage(Boolean.parseBoolean(value));
                    break;
                case "join_direct":
                    b.setAutoRequestAgree(Boolean.parseBoolean(value));
                    break;
                case "remoteDestroyAllowed":
                    b.setRemoteDestroyAllowed(Boolean.parseBoolean(value));
                    break;
                case "memberHide":
                    b.setMemberHide(Boolean.parseBoolean(value));
                    break;
                case "allow_group_muc":
                    b.setAllowMembersVoip(Boolean.parseBoolean(value));
                    break;
                case "forbidden_check_mem_info":
                    b.setBanViewMemberInfo(Boolean.parseBoolean(value));
                    break;
                case "forbidden_burn":
                    b.setForbiddenBurn(Boolean.parseBoolean(value));
                    break;
                case "group_info_prohibited":
                    b.setGroupInfoProhibited(Boolean.parseBoolean(value));
                    break;
                case "group_info_allow_members_vote":
                    b.setAllowMembersVote(Boolean.parseBoolean(value));
                    break;
                case "group_nickname_prohibited":
                    b.setForbidModGroupNickname(Boolean.parseBoolean(value));
                    break;
                case "group_allow_send_card":
                    b.setAllowMembersSendCards(Boolean.parseBoolean(value));
                    break;
                case "sign_in_message":
                    b.setSignInMessage(value);
                    break;
                case "sign_in_switch":
                    b.setSignInSwitch(Boolean.parseBoolean(value));
                    break;
                case "sign_in_auto":
                    b.setSignInAuto(Boolean.parseBoolean(value));
                    break;
                case "sign_in_public":
                    b.setSignInPublic(Boolean.parseBoolean(value));
                    break;
                case "leave_group_remind":
                    b.setLeaveGroupRemind(Boolean.parseBoolean(value));
                    break;
                case "group_speak_frequency":
                    // Integer.parseInt throws NumberFormatException on non-numeric text. For a
                    // number with no enum constant, protobuf's forNumber returns null, which the
                    // generated setter rejects with a NullPointerException. The storage day type
                    // below behaves the same way.
                    b.setSendMessageLimit(Akeychat.MucSendMessageLimit.forNumber(Integer.parseInt(value)));
                    break;
                case "group_message_store_day":
                    b.setGroupMessageStoreDay(Integer.parseInt(value));
                    break;
                case "group_info_storage_day_type":
                    b.setStorageDayType(Akeychat.MucStorageDayType.forNumber(Integer.parseInt(value)));
                    break;
                case "group_manager": {
                    // values[i + 1] is the add/remove flag, so this key must not be the last
                    // entry. Example: current managers [a, b] with value a and next value "false"
                    // gives [b]; with next value "true" it gives [b, a].
                    List<String> managers = changedList(currentManagers(), value, values[i + 1]);
                    // An empty list is sent as the explicit empty flag, because a repeated
                    // protobuf field with no entries is not distinguishable on the wire from one
                    // left unset.
                    if (managers.isEmpty()) {
                        b.setEmptyMucroomManagers(true);
                    } else {
                        b.addAllMucroomManagers(managers);
                    }
                    break;
                }
                case "ban_speak_mems": {
                    List<String> banned = changedList(currentBanned(), value, values[i + 1]);
                    if (banned.isEmpty()) {
                        b.setEmptyBanSpeakMembers(true);
                    } else {
                        b.addAllBanSpeakMembers(banned);
                    }
                    break;
                }
                default:
                    // Unknown keys are logged and skipped, so the rest of the request is still
                    // sent.
                    Log.w(TAG, "unknown group property " + key + " not sent");
                    break;
            }
        }
        return b.build();
    }

    /** The list after adding ("true") or removing (anything else) one user name. */
    private static List<String> changedList(List<String> current, String name, String add) {
        // Copies current so the caller's list is not changed. remove drops only the first match,
        // so a name listed twice keeps one copy. Anything but a case-insensitive "true", including
        // null, means remove.
        List<String> list = new ArrayList<>(current);
        list.remove(name);
        if (Boolean.parseBoolean(add)) {
            list.add(name);
        }
        return list;
    }

    /** The group's managers as the app knows them (the keys of its manager map). */
    private List<String> currentManagers() {
        List<String> names = new ArrayList<>();
        // When no group exists under this simple name, the list is empty: an add then sends just
        // the one name, and a remove sends the empty flag.
        Group group = GroupManager.getInstance().getGroupBySimpleName(roomName);
        if (group != null) {
            // Keys are turned into strings with String.valueOf, so a null key becomes "null".
            for (Object name : group.getmGroupManagerMap().keySet()) {
                names.add(String.valueOf(name));
            }
        }
        return names;
    }

    private List<String> currentBanned() {
        List<String> names = new ArrayList<>();
        Group group = GroupManager.getInstance().getGroupBySimpleName(roomName);
        // A missing group and a null banned list both count as no banned members.
        if (group != null && group.getBanSpeakMembers() != null) {
            for (Object name : group.getBanSpeakMembers()) {
                names.add(String.valueOf(name));
            }
        }
        return names;
    }

    public Akeychat.MucRoomSetPropertiesResponse getmUpdateResult() {
        return updateResult;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // Each TEXT event inside mucroom replaces resultText before decoding. If decoding or
            // parsing throws, the exception is logged and updateResult keeps its earlier value,
            // which is null on the first failure.
            resultText = parser.getText();
            updateResult = Akeychat.MucRoomSetPropertiesResponse.parseFrom(Base64Codec.decode(resultText));
            // If this step throws, updateResult keeps the response parsed on the line above.
            updateResult = (Akeychat.MucRoomSetPropertiesResponse) IqResponseParamHelper.dealIqResponseParam(updateResult.getResult(), updateResult);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class OneKeyLoginProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            OneKeyLogin iq = new OneKeyLogin();
            boolean done = false;
            // Reads events until the closing mucroom tag; the text of any nested element, such as
            // result, reaches parseResults on the way.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
