/*
 * Sets whether the user can be found by phone or by id, by sending a SearchSwitchIQ over XMPP and
 * waiting for the reply. doInBackground maps the outcome to "success", "fail" or null;
 * onPostExecute stores the new switch state in PrivateInfoManager on success, and otherwise shows
 * a toast and restores the switch. The button is optional and must be given through setCurrBtn for
 * the error path to touch the UI.
 */
package app.task;

import app.im.StringResourceIds;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.SyncManager;
import im.utils.EventBusHelper;
import im.utils.Log;
import app.smack.SearchSwitchIQ;
import app.event.ToastEvent;
import ak.view.AKSwitchBtn;

import android.content.Context;
import android.os.AsyncTask;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;

/**
 * 设置通过电话或者通信证号的查询开关项
 */
public class SetSearchPhoneOrAsimIdTask extends AsyncTask<Void,Void,String>{
    private final String TAG = "SetSearchPhoneOrAsimIdTask";
    private String searchValue;
    private String switchValue;
    private Context context;
    //当前开关的
    private AKSwitchBtn currBtn;

    /**
     * True selects the "phonesearch" item, false the "akeyidsearch" item.
     */
    private boolean isPhone = true;

    public SetSearchPhoneOrAsimIdTask(String searchValue, String switchValue, boolean isPhone, Context context) {
        this.searchValue = searchValue;
        this.switchValue = switchValue;
        this.isPhone = isPhone;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        Thread.currentThread().setName("set-phone-task");
        XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        SearchSwitchIQ iq = new SearchSwitchIQ(searchValue, switchValue, isPhone, false);
        // Registered before sending so the reply can be matched by stanza id; the finally block
        // cancels it on every path.
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            conn.sendStanza(iq);
            SearchSwitchIQ response = (SearchSwitchIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // A missing reply and an exception both return null, which onPostExecute treats as a
            // network error.
            if (response == null) {
                Log.i(TAG,  "server_unavaiable");
                return null;
            } else if (response.isSuccess()) {
                //更新数据版本号
                SyncManager.getSingleton().updateSyncInfo("my_private_info",response.getVersionCode());
                return "success";
            } else {
                return "fail";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            collector.cancel();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if("success".equals(result)){
            Log.i(TAG,"set success");
            // Only the exact value "on" counts as open; any other value saves the switch as off.
            boolean swichOpen = "on".equals(switchValue);
            String item = "phonesearch";
            if(!isPhone){
                item = "akeyidsearch";
            }
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(swichOpen,item);
        }else if("fail".equals(result)){
            Log.i(TAG,"set fail-server-fail");
            resetToggleBtnStatus("server_err");
        }else{
            Log.i(TAG,"set fail-net err");
            resetToggleBtnStatus("net_err");
        }

    }

    /**
     * Without a button set nothing happens, not even the toast.
     */
    public void resetToggleBtnStatus(String err){
        if(currBtn != null) {
            if ("server_err".equals(err)) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.server_error_try_later));
            } else if ("net_err".equals(err)) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.net_err_op_failed));
            }
            // Restores the state before the change: a request for "off" sets the button checked
            // again, anything else unchecks it.
            boolean switchValue = this.switchValue.equals("off");
            //恢复设置前的状态
            currBtn.setCheckedImmediatelyNoEvent(switchValue);
        }
    }

    public void setCurrBtn(AKSwitchBtn currBtn) {
        this.currBtn = currBtn;
    }

}
