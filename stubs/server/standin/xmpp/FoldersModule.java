package standin.xmpp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;


import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;

/**
 * Stands in for the chat server's keeping of an account's session folders (what the app's
 * folder screens send through AppConfigManager and read back in the sync, SyncManager
 * .handleUserFoldersSync): add_user_folder (AddFolderRequest; the server names the folder), the
 * order mod_user_folder_order (ChangeFolderOrderRequest, a JSON array of folder ids, first to
 * last), the edits mod_user_folder (UpdateFolderRequest) and bulk_mod_user_folder
 * (BulkUpdateFolderRequest: a name or type list given replaces the folder's, the session lists
 * are added to or taken from) and del_user_folder (DeleteFolderRequest), each answered with an
 * OpBaseResult; a folder
 * name the account already has is refused with a description. Type lists the app leaves out
 * are kept as empty JSON arrays. Each account has its main folder from the start (FolderTypeMain,
 * id "main": the app makes none, lists every session in it and keeps its pins there,
 * AppConfigManager.getMainFolder). The sync hands all the account's
 * folders as full data, in their order, with the folders' version (sync type 17).
 */
public final class FoldersModule extends StandInModule {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";
    /** The return code of a refused name (one the app has no text of its own for: it shows the description). */
    private static final int NAME_TAKEN = 5;
    /** The return code of an edit of a folder the account does not have. */
    private static final int NOT_FOUND = 4;
    /** The id of each account's main folder. */
    private static final String MAIN = "main";

    private final AccountState state;
    /** Each account's folders by id, in their order. */
    private final Map<String, Map<String, Akeychat.AddFolderProperies>> folders = new ConcurrentHashMap<>();
    private int nextId;

    public FoldersModule(AccountState state) {
        super("stand-in session folders");
        this.state = state;
        answers.on("add_user_folder", NS + "add_user_folder", (account, req, s) ->
                        Akeychat.ChangeFolderResponse.newBuilder().setResult(add(account, Akeychat.AddFolderRequest.parseFrom(req).getAddFolder()))
                                .build().toByteArray())
                .on("mod_user_folder_order", NS + "mod_user_folder_order", (account, req, s) ->
                        Akeychat.ChangeFolderOrderResponse.newBuilder().setResult(order(account, Akeychat.ChangeFolderOrderRequest.parseFrom(req).getFolderOrder()))
                                .build().toByteArray())
                .on("mod_user_folder", NS + "mod_user_folder", (account, req, s) ->
                        Akeychat.ChangeFolderResponse.newBuilder().setResult(update(account, List.of(Akeychat.UpdateFolderRequest.parseFrom(req).getUpdateFolder())))
                                .build().toByteArray())
                .on("bulk_mod_user_folder", NS + "bulk_mod_user_folder", (account, req, s) ->
                        Akeychat.ChangeFolderResponse.newBuilder().setResult(update(account, Akeychat.BulkUpdateFolderRequest.parseFrom(req).getUpdateFolderList()))
                                .build().toByteArray())
                .on("del_user_folder", NS + "del_user_folder", (account, req, s) ->
                        Akeychat.ChangeFolderResponse.newBuilder().setResult(delete(account, Akeychat.DeleteFolderRequest.parseFrom(req).getFolderIDList()))
                                .build().toByteArray());
    }

    /** The account's folders, in their order. */
    public synchronized List<Akeychat.AddFolderProperies> folders(String account) {
        return new ArrayList<>(mine(account).values());
    }

    /** The folders part of an account's sync: all of them, as full data. */
    public synchronized Akeychat.UserFoldersSyncResponse sync(String account) {
        long version = state.version(account, "sync_user_folder");
        return Akeychat.UserFoldersSyncResponse.newBuilder().addAllAddFolder(mine(account).values())
                .setFolderOrder(JSON.toJSONString(mine(account).keySet())).setIsFullData(true)
                .setVersioncode(version).setUserVersionCode(version).build();
    }

    private synchronized Akeychat.OpBaseResult add(String account, Akeychat.AddFolderProperies folder) {
        for (Akeychat.AddFolderProperies f : mine(account).values()) {
            if (f.getFolderName().equals(folder.getFolderName())) {
                return result(NAME_TAKEN, "a folder named " + folder.getFolderName() + " exists");
            }
        }
        String id = "folder" + (++nextId);
        Akeychat.AddFolderProperies.Builder kept = folder.toBuilder().setFolderID(id).setFoldeType(Akeychat.FolderType.FolderTypeCustom);
        // type lists the app leaves out are empty JSON arrays, as the sync reads them
        kept.setIncludedTypes(folder.hasIncludedTypes() ? folder.getIncludedTypes() : "[]")
                .setExcludedTypes(folder.hasExcludedTypes() ? folder.getExcludedTypes() : "[]");
        mine(account).put(id, kept.build());
        return changed(account);
    }

    private synchronized Akeychat.OpBaseResult order(String account, String order) {
        Map<String, Akeychat.AddFolderProperies> old = mine(account), ordered = new LinkedHashMap<>();
        for (String id : JSON.parseArray(order, String.class)) {
            if (old.containsKey(id)) {
                ordered.put(id, old.get(id));
            }
        }
        ordered.putAll(old); // those the order leaves out keep their place after it
        folders.put(account, ordered);
        return changed(account);
    }

    /** Applies edits: a name or type list given replaces the folder's, session lists are added to or taken from. */
    private synchronized Akeychat.OpBaseResult update(String account, List<Akeychat.UpdateFolderProperies> edits) {
        for (Akeychat.UpdateFolderProperies edit : edits) {
            Akeychat.AddFolderProperies old = mine(account).get(edit.getFolderID());
            if (old == null) {
                return result(NOT_FOUND, "no folder " + edit.getFolderID());
            }
            Akeychat.AddFolderProperies.Builder kept = old.toBuilder();
            if (edit.hasFolderName()) kept.setFolderName(edit.getFolderName());
            if (edit.hasIncludedTypes()) kept.setIncludedTypes(edit.getIncludedTypes());
            if (edit.hasExcludedTypes()) kept.setExcludedTypes(edit.getExcludedTypes());
            kept.clearAddIncludedSession().addAllAddIncludedSession(edited(old.getAddIncludedSessionList(), edit.getAddIncludedSessionList(), edit.getDelIncludedSessionList()))
                    .clearAddExcludedSession().addAllAddExcludedSession(edited(old.getAddExcludedSessionList(), edit.getAddExcludedSessionList(), edit.getDelExcludedSessionList()))
                    .clearAddPinnedSession().addAllAddPinnedSession(edited(old.getAddPinnedSessionList(), edit.getAddPinnedSessionList(), edit.getDelPinnedSessionList()));
            mine(account).put(edit.getFolderID(), kept.build());
        }
        return changed(account);
    }

    private static Set<String> edited(List<String> old, List<String> add, List<String> del) {
        Set<String> out = new LinkedHashSet<>(old);
        out.addAll(add);
        out.removeAll(del);
        return out;
    }

    private synchronized Akeychat.OpBaseResult delete(String account, List<String> ids) {
        mine(account).keySet().removeAll(ids);
        return changed(account);
    }

    private Akeychat.OpBaseResult changed(String account) {
        state.changed(account, "sync_user_folder");
        return result(0, "");
    }

    private Map<String, Akeychat.AddFolderProperies> mine(String account) {
        return folders.computeIfAbsent(account, a -> {
            Map<String, Akeychat.AddFolderProperies> own = new LinkedHashMap<>();
            own.put(MAIN, Akeychat.AddFolderProperies.newBuilder().setFolderID(MAIN).setFolderName("All")
                    .setFoldeType(Akeychat.FolderType.FolderTypeMain).setIncludedTypes("[]").setExcludedTypes("[]").build());
            return own;
        });
    }

    private static Akeychat.OpBaseResult result(int code, String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(description).build();
    }
}
