/*
 * Rejoins every locally known group chat room on a background XmppTaskExecutor task and, when the
 * server call reports "success", flags each group in the local list as joined. The task's result
 * is 0 on success and -1 otherwise.
 */
package app.callback;

import ak.im.module.Group;
import im.sdk.manager.GroupManager;
import im.utils.Log;

import java.util.ArrayList;

public class ReJoinAllGroupHandler implements Handler
{

    private int rejoinAllGroups()
    {
        return joinAllGroups();
    }

    private int joinAllGroups()
    {
        int resultCode = -1;
        ArrayList<Group> allGroups = GroupManager.getInstance().getAllGroup();
        String result = GroupManager.getInstance().joinAllMucroomToServer();
        if ("success".equals(result))
        {
            for (Group group : allGroups)
            {
                group.setJoined(true);
            }
            resultCode = 0;
        }
        return resultCode;
    }

    @Override
    public void execute()
    {
            Log.d("ReJoinAllGroupHandler","Handler execute");
        new XmppTaskExecutor(this::rejoinAllGroups, "rejoin-all-group").execute();
    }
}
