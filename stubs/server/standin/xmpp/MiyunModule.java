package standin.xmpp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import com.asim.protobuf.Akeychat;

/**
 * Stands in for the chat server's keeping of an account's message categories (the "MiYun"
 * directories of MiYunClassifyActivity, through MessageManager's create/delete/modify/query
 * ClassifyFromServer): miyundirectoryquery (no request; MiyunDirectoryQueryResponse, in the
 * namespace the app's IQ uses), miyundirectorycreate (MiyunDirectoryCreateRequest, answered with
 * the new directoryId), miyundirectorymodify (MiyunDirectoryModifyRequest) and
 * miyundirectorydelete (MiyunDirectoryDeleteRequest), each with an OpBaseResult. Every account has
 * the two built-in directories the app names itself, 0 (default) and 1 (collection), which it
 * never lets go; created ones are numbered from 100. A directory the account does not have is
 * refused with a description.
 */
public final class MiyunModule extends StandInModule {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";
    private static final String QUERY_NS = "http://chat.example/protocol/xmpp/iq/miyundirectoryquery";
    /** The return code of a directory the account does not have. */
    private static final int NOT_FOUND = 4;

    /** Each account's directories by id, in the order made. */
    private final Map<String, Map<Long, String>> directories = new ConcurrentHashMap<>();
    private long nextId = 100;

    public MiyunModule() {
        super("stand-in message categories");
        answers.on("miyundirectoryquery", QUERY_NS, (account, req, s) -> query(account).toByteArray())
                .on("miyundirectorycreate", NS + "miyundirectorycreate", (account, req, s) -> {
                    long id = create(account, Akeychat.MiyunDirectoryCreateRequest.parseFrom(req).getName());
                    return Akeychat.MiyunDirectoryCreateResponse.newBuilder().setDirectoryId(id).setResult(result(0, "")).build().toByteArray();
                })
                .on("miyundirectorymodify", NS + "miyundirectorymodify", (account, req, s) -> {
                    Akeychat.MiyunDirectoryModifyRequest r = Akeychat.MiyunDirectoryModifyRequest.parseFrom(req);
                    return Akeychat.MiyunDirectoryModifyResponse.newBuilder().setResult(change(account, r.getDirectoryId(), r.getName()))
                            .build().toByteArray();
                })
                .on("miyundirectorydelete", NS + "miyundirectorydelete", (account, req, s) ->
                        Akeychat.MiyunDirectoryDeleteResponse.newBuilder()
                                .setResult(change(account, Akeychat.MiyunDirectoryDeleteRequest.parseFrom(req).getDirectoryId(), null))
                                .build().toByteArray());
    }

    /** The names of the account's directories, in the order made. */
    public synchronized List<String> names(String account) {
        return new ArrayList<>(mine(account).values());
    }

    private synchronized Akeychat.MiyunDirectoryQueryResponse query(String account) {
        Akeychat.MiyunDirectoryQueryResponse.Builder r = Akeychat.MiyunDirectoryQueryResponse.newBuilder().setResult(result(0, ""));
        mine(account).forEach((id, name) -> r.addMiyunDirectory(Akeychat.MiyunDirectory.newBuilder()
                .setDirectoryId(id).setName(name).setParentDirectoryId(0).setCount(0)));
        return r.build();
    }

    private synchronized long create(String account, String name) {
        long id = nextId++;
        mine(account).put(id, name);
        return id;
    }

    /** Renames the directory, or deletes it when name is null. */
    private synchronized Akeychat.OpBaseResult change(String account, long id, String name) {
        if (id < 2 || !mine(account).containsKey(id)) {
            return result(NOT_FOUND, "no directory " + id);
        }
        if (name == null) {
            mine(account).remove(id);
        } else {
            mine(account).put(id, name);
        }
        return result(0, "");
    }

    private Map<Long, String> mine(String account) {
        return directories.computeIfAbsent(account, a -> {
            Map<Long, String> built = new LinkedHashMap<>();
            built.put(0L, "default");
            built.put(1L, "collection");
            return built;
        });
    }

    private static Akeychat.OpBaseResult result(int code, String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(description).build();
    }
}
