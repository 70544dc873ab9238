/*
 * Sends the push-sound switch value to the server over XMPP and keeps the switch button in line
 * with the answer. doInBackground waits for the reply matched by stanza id and returns true,
 * false, or null for no reply or an error; onPostExecute saves the button's state as the privacy
 * setting on true, and otherwise flips the button back without firing events.
 */
package app.task;

import im.sdk.manager.ConnectionManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.SyncManager;
import im.utils.Log;
import app.smack.PushSoundSwitchIQ;
import ak.view.AKSwitchBtn;

import android.os.AsyncTask;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;

/**
 * 设置消息提示声音任务
 */
public class SetMessageNoticeSoundTask extends AsyncTask<Void,Void,Boolean>{
    private AKSwitchBtn switchBtn;
    private String ownerId;
    private String value;

    public SetMessageNoticeSoundTask(String ownerId,String value,AKSwitchBtn switchBtn){
        this.ownerId = ownerId;
        this.value = value;
        this.switchBtn = switchBtn;
    }

    @Override
    protected Boolean doInBackground(Void... aVoid) {
        Thread.currentThread().setName("set-msg-notice-task");
        XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        PushSoundSwitchIQ iq = new PushSoundSwitchIQ(ownerId,value);
        // Created before sending so the reply with this stanza id is collected; it is cancelled on
        // every path, including the exception.
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            conn.sendStanza(iq);
            // Waits up to Smack's default reply timeout; null means no reply arrived in time.
            PushSoundSwitchIQ response = (PushSoundSwitchIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            if (response == null) {
                Log.i("SetMessageNoticeSoundTask", "server_unavaiable on doingBackground");
                return null;
            } else if (response.isSuccess()) {
                SyncManager.getSingleton().updateSyncInfo("my_private_info",response.getVersionCode());
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            collector.cancel();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean ==null){
            Log.i("SetMessageNoticeSoundTask","server_unavaiable on postExtion");
            // Null and false both undo the user's toggle; the stored privacy switch changes only
            // on true.
            switchBtn.setCheckedImmediatelyNoEvent(!switchBtn.isChecked());
        }else if(aBoolean){
            Log.d("SetMessageNoticeSoundTask","set MessageNoticeSound success");
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(switchBtn.isChecked(),"pushsoundswitch");
        } else if(!aBoolean){
            Log.d("SetMessageNoticeSoundTask","set MessageNoticeSound fail");
            switchBtn.setCheckedImmediatelyNoEvent(!switchBtn.isChecked());
        }
    }
}
