/*
 * Applies a remote-destroy receipt for one-to-one messages. Each unique id in the JSON array is
 * deleted locally, and if the message was found before deletion, its session is updated. After the
 * loop the whole array is posted on the default EventBus inside a JsonArrayHolder. An entry that
 * cannot be read as a string is printed and skipped, so the remaining ids still run.
 */
package app.callback;

import ak.im.module.IMMessage;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.utils.Log;
import app.event.JsonArrayHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class SingleDestroyReceiptHandler implements Handler
{
    private final JSONArray uniqueIds;
    private final String with;


    public SingleDestroyReceiptHandler(JSONArray unique,String with)
    {
        uniqueIds = unique;
        this.with=with;
    }

    @Override
    public void execute()
    {
        Log.d(tag, "Handler execute");
        if(uniqueIds == null)
        {
            Log.d(tag, "mJob is null ,so return");
            return;
        }
        for(int i = 0,j=uniqueIds.length();i<j;i++)
        {
            try
            {
                String unique = uniqueIds.getString(i);
                // The lookup must come before the delete; afterwards the message's with field,
                // needed for the session update, could no longer be read.
                IMMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(unique);
                Log.d(tag, "remote destroy receipt single chat message unique is:" + unique);
                MessageManager.getInstance().delMessageByUniqueId(unique.trim());
                // the message may no longer exist locally
                if(chatMessage != null)
                {
                    SessionManager.getInstance().changeSessionWhenDelete(chatMessage.getWith(),unique);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // The event is posted even when some ids failed or were not found, so listeners receive
        // the full original array.
        EventBus.getDefault().post(new JsonArrayHolder(uniqueIds));
    }

    private final String tag = getClass().getSimpleName();
}
