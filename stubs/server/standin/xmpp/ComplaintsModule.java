package standin.xmpp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;


import com.asim.protobuf.Akeychat;

/**
 * Stands in for the complaints part of the app's chat server: the complaints (reports) that
 * accounts filed through the API (standin.http.ComplaintApi adds them with {@link #add}), the
 * key their texts travel under (complain_key: an AES key; texts go AES/ECB/PKCS5 encrypted,
 * Base64, as the app decrypts them), one complainer's complaints about one target, newest first,
 * 20 a page (complain_history; its id "complainer:target"), one complaint
 * (new_complain_details) and marking complaints read (complain_set_readed). Images are named by
 * the keys ComplaintApi serves them under, after {@link #DOWNLOAD_PREFIX}.
 */
public final class ComplaintsModule extends StandInModule {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";
    /** Where the API serves a complaint's images (after the app's API base address). */
    public static final String DOWNLOAD_PREFIX = "app/complainimage?name=";
    private static final int PAGE = 20;

    /** One filed complaint. */
    public static final class Complaint {
        public String id, complainer, targetType, target, type, content, phone;
        public final List<String> images = new ArrayList<>();
        public long time;
        public boolean read;
        public Akeychat.ComplainStatus status = Akeychat.ComplainStatus.unhandled;
    }

    private final byte[] key = new byte[16];
    private final List<Complaint> complaints = new ArrayList<>();

    public ComplaintsModule() {
        super("stand-in complaints");
        new SecureRandom().nextBytes(key);
        answers.on("complain_key", NS + "complain_key", (account, req, s) -> Akeychat.ComplainKeyResponse.newBuilder()
                        .setResult(AccountSyncModule.ok()).setKey(Base64.getEncoder().encodeToString(key)).build().toByteArray())
                .on("complain_history", NS + "complain_history", (account, req, s) ->
                        history(account, Akeychat.ComplainHistoryRequest.parseFrom(req)).toByteArray())
                .on("new_complain_details", NS + "new_complain_details", (account, req, s) ->
                        details(account, Akeychat.ComplainDetailsRequest.parseFrom(req).getId()).toByteArray())
                .on("complain_set_readed", NS + "complain_set_readed", (account, req, s) -> {
                    List<String> ids = Akeychat.ComplainSetReadedRequest.parseFrom(req).getIdList();
                    for (Complaint c : all()) if (c.complainer.equals(account) && ids.contains(c.id)) c.read = true;
                    return Akeychat.ComplainSetReadedResponse.newBuilder().setResult(AccountSyncModule.ok()).build().toByteArray();
                });
    }

    /** Files a complaint; gives it its id and time. */
    public synchronized Complaint add(Complaint c) {
        c.id = "c" + (complaints.size() + 1);
        c.time = System.currentTimeMillis();
        complaints.add(c);
        return c;
    }

    public synchronized List<Complaint> all() {
        return new ArrayList<>(complaints);
    }

    private Akeychat.ComplainHistoryResponse history(String account, Akeychat.ComplainHistoryRequest r) throws Exception {
        List<Complaint> of = new ArrayList<>();
        for (Complaint c : all()) {
            if (c.complainer.equals(account) && (c.complainer + ":" + c.target).equals(r.getId())) of.add(0, c);
        }
        Akeychat.ComplainHistoryResponse.Builder b = Akeychat.ComplainHistoryResponse.newBuilder().setResult(AccountSyncModule.ok())
                .setId(r.getId()).setTotalCount(of.size()).setDownloadPrefix(DOWNLOAD_PREFIX);
        int from = Math.min(Math.max(r.getIndex() - 1, 0), of.size());
        for (Complaint c : of.subList(from, Math.min(of.size(), from + PAGE))) b.addInfo(info(c));
        return b.build();
    }

    private Akeychat.ComplainDetailsResponse details(String account, String id) throws Exception {
        for (Complaint c : all()) {
            if (c.id.equals(id) && c.complainer.equals(account)) {
                return Akeychat.ComplainDetailsResponse.newBuilder().setResult(AccountSyncModule.ok())
                        .setDownloadPrefix(DOWNLOAD_PREFIX).addInfo(info(c)).setStatus(c.status).build();
            }
        }
        return Akeychat.ComplainDetailsResponse.newBuilder().setResult(AccountSyncModule.error(1, "no such complaint")).build();
    }

    private Akeychat.ComplainInfo info(Complaint c) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        Akeychat.ComplainInfo.Builder b = Akeychat.ComplainInfo.newBuilder().setId(c.id).setComplainType(c.type)
                .setContent(Base64.getEncoder().encodeToString(aes.doFinal(c.content.getBytes("UTF-8"))))
                .setPhone(c.phone).setSubmittime(c.time).setStatus(c.status).setReaded(c.read).addAllImageFile(c.images);
        if (!c.images.isEmpty()) b.setFirstImageFile(c.images.get(0));
        return b.build();
    }
}
