/*
 * Writes a group to the local database: it inserts the group when no stored group has the same
 * simple name, and otherwise replaces the whole stored group info.
 */
package app.callback;

import ak.im.module.Group;
import im.sdk.manager.GroupManager;
import im.utils.Log;

public class GroupSaveHandler implements Handler {
    private final Group group;
    private final boolean alreadyExists;

    public GroupSaveHandler(Group g) {
        group = g;
        // The existence check runs at construction, so execute acts on the database state from
        // when the handler was built.
        alreadyExists=GroupManager.getInstance().isGroupExitsInDbBySimpleName(g.getSimpleName());
    }

    @Override
    public void execute() {
        Log.i("GroupSaveHandler", "handler execute");
        Log.i("GroupSaveHandler", "GroupSaveHandler isUpdate :" + alreadyExists);
        if (!alreadyExists)
            GroupManager.getInstance().saveGroupIntoDB(group);
        else
            GroupManager.getInstance().updateWholeGroupInfoInDB(group);
    }
}
