package standin.xmpp;

import com.asim.protobuf.Akeychat;
import java.util.List;
import standin.http.FileStore;

/**
 * Stands in for the chat server's upload grant for the seaweedfs file store: the app's
 * SeaweedfsUploadTokenIq (seaweedfschunksuploadtoken, a Base64 GetSeaweedfsUploadTokenRequest in
 * {@code <req>} with the file's size and the app's chunk size) is answered with a Base64
 * GetSeaweedfsUploadTokenResponse in {@code <result>}: a file id and one id per chunk, assigned
 * by the file store the file then goes to. The grant for a file of no chat (an avatar, a log:
 * FreeSeaweedfsUploadTokenIQ, freeseaweedfschunksuploadtoken with a
 * GetFreeSeaweedfsUploadTokenRequest) is answered the same way, through AppIq. The capacity
 * query (SeaweedCapacityIq, seaweedfscapacity, no request; the general settings' storage row) is
 * answered that the file store sets no limit (GetSeaweedfsCapacityResponse isCapacityLimit false).
 */
public class UploadGrantModule extends StandInModule {
    public static final String NS = "http://chat.example/protocol/xmpp/iq/seaweedfschunksuploadtoken";
    /** The grant for files of no chat (an avatar, a log): FreeSeaweedfsUploadTokenIQ. */
    public static final String FREE_NS = "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken";
    private static final long DEFAULT_CHUNK = 1024 * 1024;

    private final FileStore files;

    public UploadGrantModule(FileStore files) {
        super("seaweedfs upload grant");
        this.files = files;
        answers.on("seaweedfschunksuploadtoken", NS, (account, req, s) -> {
            Akeychat.GetSeaweedfsUploadTokenRequest r = Akeychat.GetSeaweedfsUploadTokenRequest.parseFrom(req);
            return grant(r.getSize(), r.getChunksizeWithBytes()).toByteArray();
        }).on("freeseaweedfschunksuploadtoken", FREE_NS, (account, req, s) -> {
            Akeychat.GetFreeSeaweedfsUploadTokenRequest r = Akeychat.GetFreeSeaweedfsUploadTokenRequest.parseFrom(req);
            return grant(r.getSize(), r.getChunksizeWithBytes()).toByteArray();
        }).on("seaweedfscapacity", "http://akey.im/protocol/xmpp/iq/seaweedfscapacity", (account, req, s) ->
                Akeychat.GetSeaweedfsCapacityResponse.newBuilder().setIsCapacityLimit(false).build().toByteArray());
    }

    /** The ids for a file of {@code size} bytes sent in chunks of {@code chunk} bytes. */
    Akeychat.GetSeaweedfsUploadTokenResponse grant(long size, long chunk) {
        long chunkSize = chunk > 0 ? chunk : DEFAULT_CHUNK;
        int chunks = (int) Math.max(1, (size + chunkSize - 1) / chunkSize);
        List<String> ids = files.assign(chunks);
        return Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0))
                .setFid(ids.get(0)).addAllChunkfidList(ids.subList(1, ids.size())).setChunksize(chunkSize).build();
    }
}
