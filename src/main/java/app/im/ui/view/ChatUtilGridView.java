/*
 * Shows a four-column grid of chat action cells (calls, files, cards, votes, red packets and more)
 * and runs the chosen action for the chat target set by prepare. The constructor fills allOps, the
 * registry of every cell this view can show. The adapter keeps ops, the subset enabled for this
 * chat, and refreshList copies ops into normalList in ascending key order, dropping the file cell
 * unless sending files is allowed and the red packet cell unless the server supports it. A second
 * list, mimoList, is shown instead while mimo mode is on, after being filtered against the target
 * user's contact fields. A tap reads the OpItem from the cell's tag and goes through
 * handleOpClick, which checks connection, host, registry and security mode before starting the
 * activity, call or dialog for that key.
 */
package app.im.ui.view;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.User;
import app.im.modules.redpacket.SendRedPackageActivity;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.UnstableChatManager;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.GroupVoteActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.NewBroadcastActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.im.ui.activity.SignDetailActivity;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.VoipCallLauncher;
import im.utils.ResourceUtils;
import im.utils.ClickUtils;
import im.utils.StringUtils;
import ak.view.AKeyDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import event.FileSendAllowEvent;
import app.event.SupportFlag;
import app.event.ToastEvent;

import ble.aidl.ICoreService;

import flavor.AppFlavor;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatUtilGridView extends RecyclerView
{
    /**
     * Op keys are both cell identity and sort order. In declaration order the values are 1, 2, 17,
     * 18, 19, 49, 50, 65, 81, 113 and 114, all distinct from each other and from the red packet
     * key 0x73 (115). Because SparseArray walks its keys in ascending order, voice (1) comes
     * before video (2), which comes before send file (17) in the grid.
     */
    public static int VOICE_CALL_OP = 1 << 0;
    public static int VIDEO_CALL_OP = 1 << 1;
    public static int SEND_FILE_OP = 1 << 4 | 1 << 0;
    public static int SEND_CARD_OP = 1 << 4 | 1 << 1;
    public static int UNSTABLE_CHAT_OP = 1 << 4 | 1 << 1 | 1 << 0;
    public static int GROUP_VOTE_OP = 1<<5|1<<4|1<<0;
    public static int GROUP_REVIEW_OP = 1<<5|1<<4|1<<1;
    public static int SIGN_OP = 1<<6|1<<0;
    public static int WORD_PICTURE_OP = 1 << 6 | 1 << 4 | 1 << 0;
    public static int REPORT_OP = 1 << 6 | 1 << 5 | 1 << 4 | 1 << 0;
    public static int DUTY_LOG_OP = 1 << 6 | 1 << 5 | 1 << 4 | 1 << 1;

    /**
     * Set by prepare. Every click is ignored while it is null, and it supplies the activity,
     * dialogs, toasts and permission requests.
     */
    private IBaseActivity host;
    private Context context;
    private LayoutInflater inflater;
    private OpAdapter adapter;
    private String logTag = ChatUtilGridView.class.getSimpleName();
    /**
     * User or group name of the chat. It is package-private so PermissionObserver can read it when
     * its call starts.
     */
    String targetId;
    /**
     * Passed through to web pages and to the red packet screen. The value "unstable" also lets
     * clicks through outside security mode.
     */
    private String extra;
    private boolean sendFileAllowed; // 是否允许发送文件
    /**
     * redPacketSupported decides whether the red packet cell is shown, and chatAllowRedPacket
     * decides whether initOps puts it into ops; both must hold for it to appear.
     */
    private boolean redPacketSupported; // 服务器是否支持红包
    private boolean chatAllowRedPacket; //聊天允许红包
    //targt is group?
    private boolean isGroup = false;
    /**
     * Needed only by the unstable chat action, which does nothing while this is null.
     */
    private ICoreService connectionService;
    /**
     * Registry of every cell this view may show, keyed by op key. It is filled once in the
     * constructor and consulted by hasOp, so keys not registered here are rejected everywhere.
     */
    private SparseArray   allOps = new SparseArray<OpItem>(8);

    /**
     * 构造
     * @param context 上下文引用
     */
    public ChatUtilGridView(Context context)
    {
        this(context, null);
    }

    // 根据字段的key 判断 这个字段是否隐藏
    private boolean isOpHidden(User user, int key){
        // Only keys 0x81 to 0x86 can be hidden, each one when its matching contact field of the
        // user is empty. For example, key 0x82 (130) with no phone number returns true, and any
        // other key falls through to false.
        switch(key){
            case 0x80|1<<0:
                if(TextUtils.isEmpty(user.getWeChatNick())){
                    return true;
                }
                break;
            case 0x80|1<<1:
                if(TextUtils.isEmpty(user.getPhone())){
                    return true;
                }
                break;
            case 0x80|1<<1|1<<0:
                if(TextUtils.isEmpty(user.getEmailAddress())){
                    return true;
                }
                break;
            case 0x80|1<<2:
                if(TextUtils.isEmpty(user.getThurayaId())){
                    return true;
                }
                break;
            case 0x80|1<<2|1<<0:
                if(TextUtils.isEmpty(user.getBdsId())){
                    return true;
                }
                break;
            case 0x80|1<<2|1<<1:
                if(TextUtils.isEmpty(user.getWhatsAppId())){
                    return true;
                }
                break;
        }
        return false;
    }

    private List filterMimoList(List list){
        // Looks up the chat target, so targetId must already be set by prepare.
        User  user = UserManager.getInstance().getUserInfoByName(targetId);
        Iterator<OpItem> it = list.iterator();
        while(it.hasNext()){
            OpItem item = it.next();
            if(isOpHidden(user,item.key)){
                // Removes through the iterator so the list can change while it is walked. The list
                // passed in is itself changed and then returned.
                it.remove();
            }
        }
        return list;
    }

    /**
     * 判断该key是否对应已注册的格子
     *
     * @param key 格子的key
     */
    private boolean hasOp(int key)
    {
        // Checks the registry, not the current grid, so a registered key counts even when its cell
        // is not shown.
        return allOps.get(key) != null;
    }


    /**
     * 处理item点击事件
     *
     * @param item 被点击的item
     */
    private void handleOpClick(final OpItem item)
    {

        // The order of these guards matters. Without a server connection every action except
        // sending a file stops here silently, before the host or key is even checked.
        if (SEND_FILE_OP != item.key && !AkeyChatUtils.checkIsConnected())//发文件不需要判断服务器是否已经连接
            return;
        if (this.host == null)
        {
            Log.w(logTag, "you should let this view can find a activity which it attached");
            return;
        }
        // Rejects keys missing from allOps, for example the unstable chat key when the flavor did
        // not register it.
        if (!hasOp(item.key))
        {
            Log.w(logTag, "illegal key do not handle it ");
            return;
        }
        Log.i(logTag, "click unit:" + item.key);

        // Outside security mode, sending is refused unless the target is the assistant account or
        // extra is "unstable".
        if(!AKeyManager.isSecurity() && !AkeyChatUtils.isAKeyAssistant(targetId) && !"unstable".equals(extra)){
            Log.w(logTag, "normal mode ,forbidden send msg");
            host.showToast(ResourceUtils.getString(context, StringResourceIds.no_sec_mode_forbidden_send_msg));
            return ;
        }


        final Activity activity = host.getActivity();
        // Video calls need both microphone and camera. The brit flavor opens a video meeting
        // instead of calling the target.
        if (VIDEO_CALL_OP == item.key) {//video call
            boolean hasRecordAudioPermission = AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO);
            boolean hasCameraPermission = AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA);
                if (hasRecordAudioPermission && hasCameraPermission) {
                    if(AppFlavor.isFlavor("brit")){
                        AkeyChatUtils.delBritVideoMeeting(getContext());
                    }else {
                        AkeyChatUtils.prepareAVCall(activity, targetId, true,activity instanceof ChatActivity);
                    }
                }else {
                    // When a permission is missing, the microphone rationale is tried first and
                    // the camera one second. A request is made only if handlePermissionDenied
                    // returns true, and its answer goes to onAvCallPermission or
                    // onCameraPermission.
                    if (AkeyChatUtils.handlePermissionDenied(host, ResourceUtils.getString(host.getContext(), StringResourceIds.boxtalk_request_audio, AKApplication.getAppName()), Manifest.permission.RECORD_AUDIO, true))
                        host.getRxPermissions().request(Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA).subscribe(b -> onAvCallPermission(activity , b));
                    else if (AkeyChatUtils.handlePermissionDenied(host, ResourceUtils.getString(host.getContext(), StringResourceIds.boxtalk_request_camera, AKApplication.getAppName()), Manifest.permission.CAMERA, true))
                        host.getRxPermissions().request(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO).subscribe(b -> onCameraPermission(activity, b));
                }

        } else if (VOICE_CALL_OP == item.key) {
            // A target containing '#' is not called; the alert shows the part after the first '#',
            // so "x#y" shows "y".
            if (targetId.contains("#")) {
                String id = targetId.split("#")[1];
                host.showAlertDialog(ResourceUtils.getString(host.getContext(),StringResourceIds.box_content_21,id), ResourceUtils.getString(host.getContext(),StringResourceIds.confirm), v -> onAlertDismiss(v),true);
                return;
            }
            // Group chats start an audio-only call through requestAudioPermission once the backend
            // permission check answers.
            if (activity instanceof GroupChatActivity){
                AkeyChatUtils.checkBackendPermission(host.getActivity(),this, b -> requestAudioPermission(activity, (Boolean) b));
                return;
            } else {
                // Calling the assistant account or oneself only shows a hint toast.
                if (AkeyChatUtils.isAKeyAssistant(targetId) || AppConfigManager.getInstance().getUsername().equals(targetId)){
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.call_customerservice_hint)));
                    return;}
                // Ignores repeated taps in quick succession so that only one call is started.
                if (ClickUtils.isFastDoubleClick()) return;
                AkeyChatUtils.checkBackendPermission(host.getActivity(), this, b -> startCallAfterPermission((Boolean) b));
            }
        } else if (SEND_CARD_OP == item.key) {//send a v-card
            // Each branch opens the recent chat list with request code 26 to pick a card, so the
            // result returns to the host activity. Only the group branch passes the group name,
            // under "ucg-n".
            if (activity instanceof GroupChatActivity) {
                final String groupname = targetId;
                Intent i = new Intent();
                i.setClass(activity,RecentChatListActivity.class);
                i.putExtra("purpose", "select_a_target_send_card");
                i.putExtra("ucg-n", groupname);
                activity.startActivityForResult(i, 26);
            }else if(activity instanceof NewBroadcastActivity){
                Intent i = new Intent();
                i.setClass(host.getContext(),RecentChatListActivity.class);
                i.putExtra("purpose", "select_a_target_send_card");
                activity.startActivityForResult(i, 26);
            }else{
                //发送v卡
                if (AkeyChatUtils.isAKeyAssistant(targetId)){
                    // Cards cannot be sent to the assistant account; the toast shows its display
                    // name instead.
                    User user = UserManager.getInstance().getUserInfoByName(targetId);
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(String.format(ResourceUtils.getString(context, StringResourceIds.card_customerservice_hint),user.getDisplayName())));
                    return;
                }
                Intent i = new Intent();
                i.setClass(host.getContext(),RecentChatListActivity.class);
                i.putExtra("purpose", "select_a_target_send_card");
                activity.startActivityForResult(i, 26);
            }
        } else if (SEND_FILE_OP == item.key) {
            // This is the only action that gets here without a server connection.
            AkeyChatUtils.handleFileSendAction(host, targetId);
        } else if (GROUP_VOTE_OP == item.key){ //群组投票
            Intent intent=new Intent(host.getContext(), GroupVoteActivity.class);
            intent.putExtra("aim_group",targetId);
            activity.startActivity(intent);
        }else if (UNSTABLE_CHAT_OP == item.key) {
            if (connectionService == null) {
                Log.w(logTag, "service is null");
                return;
            }
            User user = UserManager.getInstance().getUserInfoByName(targetId);
            // A user whose name contains the splicer and whose box is not online gets an alert
            // naming the server id taken from the JID, instead of a chat.
            if (user != null && StringUtils.isContainsSplicer(user.getName()) && !AppConfigManager.getInstance().isOnlineBoxByJid(user.getJID())){
                host.showAlertDialog( ResourceUtils.getString(host.getContext(),StringResourceIds.box_content_63, AppConfigManager.getInstance().getServerIdByJid(user.getJID())), ResourceUtils.getString(host.getContext(),StringResourceIds.know), v -> onUnstableAlertDismiss(v),true);
                return;
            }
            UnstableChatManager.getIntance().createUnstableChat(user, activity, connectionService);//direct enter the unstable chat ui
        }else if (GROUP_REVIEW_OP == item.key){//查看群审核信息
            AkeyChatUtils.startGroupReviewActivity(host, targetId);
        }else if(REPORT_OP == item.key) {//举报
            // Report and duty log both open web pages under zmWebBaseUrl, passing the target and
            // extra.
            AkeyChatUtils.startZMWebActivity(AKApplication.zmWebBaseUrl + "/message/report/index", host.getActivity(), targetId, extra);
        }else if (DUTY_LOG_OP == item.key) {//查看日志
            AkeyChatUtils.startZMWebActivity(AKApplication.zmWebBaseUrl + "/message/duty-log/index", host.getActivity(), targetId, extra);
        }else if ((item.key & 0x80) == 0x80) {
        }else if (item.key == 0x73) {
            // 0x73 is the red packet key registered in the constructor.
            SendRedPackageActivity.start(host,targetId,extra);
        }else if (item.key == SIGN_OP){//群签到
            Intent intent =new Intent(host.getContext(), SignDetailActivity.class);
            // Passes the current user's name and the group's simple name derived from targetId.
            intent.putExtra("name",UserManager.getInstance().getUserMe().getName());
            intent.putExtra("groupName",GroupManager.getInstance().getSimpleNameByGroupname(targetId));
            activity.startActivity(intent);
        }
    }


    //初始化适配器
    private void initAdapter()
    {
        // mimoList starts as an empty list, so mimo mode shows no cells until setMimoList is given
        // items.
        adapter = new OpAdapter();
        // Four cells per row.
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        setLayoutManager(manager);
        setAdapter(adapter);
        adapter.initMimoList(new ArrayList<OpItem>());
        // Every bound cell shares this listener, which reads the OpItem from the cell's tag.
        adapter.clickListener = this::onOpClick;
        // onCreateViewHolder uses this inflater, so it must be set before the first layout creates
        // view holders.
        inflater = LayoutInflater.from(context);

    }

    /**
     * 对ops中含有的列表项的定义
     *
     */
    public static class OpItem
    {
        /**
         * Drawable and string resource ids for the cell, plus the op key that handleOpClick
         * dispatches on.
         */
        public int iconRes;
        public int textRes;
        public int key;

        public OpItem(int iconRes, int textRes, int key)
        {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.key = key;
        }
    }

    /**
     * 内部处理gridview数据和样式的类
     */
    private class OpAdapter extends RecyclerView.Adapter<OpViewHolder>
    {
        /**
         * Cells enabled for this chat, keyed by op key. The map is exposed through getDate and
         * changed directly by the file-send event handler.
         */
        public SparseArray ops;
        /**
         * refreshList rebuilds normalList from ops, and mimoList is shown instead while mimoMode
         * is true.
         */
        private List normalList;
        private List mimoList;
        private boolean mimoMode = false;
        private OnClickListener clickListener;

        OpAdapter()
        {
            // Any exception from initOps is printed and swallowed, so the adapter is still built.
            try
            {
                initOps();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * 刷新展示列表
         */
        private void refreshList()
        {
            // Reuses the existing list object. refreshList does not notify, so callers must notify
            // the adapter themselves.
            if (normalList == null)
            {
                normalList = new ArrayList<OpItem>();
            }
            else
            {
                normalList.clear();
            }
            // keyAt walks ops in ascending key order, which sorts the grid by op key.
            for (int i = 0; i < ops.size(); i++)
            {
                OpItem oi = (OpItem) ops.get(ops.keyAt(i));
                // A filtered cell stays in ops, so flipping sendFileAllowed back only needs
                // another refresh.
                if (sendFileAllowed || SEND_FILE_OP != oi.key) {
                    if (redPacketSupported || 0x73 != oi.key)
                        normalList.add(oi);
                }
            }
        }

        /**
         * 初始化ops，允许发送文件时默认添加发送文件
         */
        private void initOps()
        {
            // Resets ops to just the file cell, added only while sending files is allowed, and the
            // red packet cell while the chat allows red packets. Because this reads sendFileAllowed,
            // the outer constructor sets it before building the adapter.
            ops = new SparseArray<OpItem>(8);
            if (sendFileAllowed)
                ops.put(SEND_FILE_OP, (OpItem) allOps.get(SEND_FILE_OP));
            if (chatAllowRedPacket)
                ops.put(0x73, (OpItem) allOps.get(0x73));
            refreshList();
        }

        //用传入的key列表重新设置ops
        private void replaceOps(ArrayList<Integer> keys)
        {
            // A null list leaves the grid unchanged, while an empty list resets it to the default
            // cells.
            if (keys == null)
                return;
            int len = keys.size();
            // Resetting first drops every cell added earlier, so the result holds only the
            // defaults plus the given keys.
            initOps();//init normal op
            boolean changed = false;
            for (int i = 0; i < len; i++)
            {
                Integer key = keys.get(i);
                if (hasOp(key))
                {
                    // A key given twice just overwrites the same entry.
                    ops.put(key, allOps.get(key));
                    changed = true;
                }
                else
                {
                    Log.w(logTag, "your op key is illegal pls check it");
                }
            }
            if (changed)
            {
                // initOps has already refreshed, so a second refresh is needed only when keys were
                // added.
                refreshList();
            }
            // Notifies even when nothing was added, because initOps may have removed cells.
            this.notifyDataSetChanged();
        }

        /**
         * Treats the values of the SparseIntArray, not its keys, as op keys. For example, {0: 1,
         * 1: 2} adds the voice and video cells.
         */
        public void addSomeOP(SparseIntArray keys)
        {
            if (keys == null)
                return;
            int len = keys.size();
            boolean changed = false;
            for (int i = 0; i < len; i++)
            {
                int key = keys.get(keys.keyAt(i));
                // Keys already present are skipped and logged with the same warning as
                // unregistered ones.
                if (hasOp(key) && ops.get(key) == null)
                {
                    ops.put(key, allOps.get(key));
                    changed = true;
                }
                else
                {
                    Log.w(logTag, "your op key is illegal pls check it");
                }
            }
            if (changed)
            {
                refreshList();
                this.notifyDataSetChanged();
            }
        }

        /**
         * 该方法是对外开放的，为了更多的自由度
         *
         * @param keys 传递一系列op的key，表达你要加的格子
         */
        public void addSomeOP(ArrayList<Integer> keys)
        {
            // Here the list elements themselves are the op keys. Unlike replaceOps, this keeps the
            // cells already shown.
            if (keys == null)
                return;
            int len = keys.size();
            boolean changed = false;
            for (int i = 0; i < len; i++)
            {
                Integer key = keys.get(i);
                if (hasOp(key) && ops.get(key) == null)
                {
                    ops.put(key, allOps.get(key));
                    changed = true;
                }
                else
                {
                    Log.w(logTag, "your op key is illegal pls check it");
                }
            }
            if (changed)
            {
                refreshList();
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount()
        {
            // Counts whichever list is active, so a mode switch must be followed by a full notify.
            if(mimoMode){
                return mimoList != null ? mimoList.size() : 0;
            }
            return normalList != null ? normalList.size() : 0;
        }

        public List<OpItem> getMimoList() {
            return mimoList;
        }

        public void initMimoList(List<OpItem> mimoList) {
            this.mimoList = mimoList;
        }

        public void setMimoList(List<OpItem> mimoList){
            this.mimoList = mimoList;
        }

        /**
         * Both mode switches notify the whole data set, because the list being shown changes.
         */
        public void swtichToMimoTalkMode(){
            mimoMode = true;
            notifyDataSetChanged();
        }

        public void swtichToNormalMode(){
            mimoMode = false;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(OpViewHolder holder, int position)
        {

            OpItem item = null;
            if(mimoMode){
                item = (OpItem) mimoList.get(position);
            }else {
                item = (OpItem) normalList.get(position);
            }
            // In group chats the voice call cell is labeled as an audio conference; the action is
            // still chosen by key.
            if (item.key == VOICE_CALL_OP && isGroup && context != null){
                holder.label.setText(ResourceUtils.getString(context, StringResourceIds.audio_conf));
            }else {
                holder.label.setText(ResourceUtils.getString(context, item.textRes));
            }
            // The item is stored in the view's tag so the shared listener knows which cell was
            // tapped.
            holder.root.setTag(item);
            holder.root.setOnClickListener(clickListener);
            holder.icon.setImageResource(item.iconRes);
        }

        @Override
        public OpViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new OpViewHolder(inflater.inflate(ResourceIds2.chat_uitl_op_item,null));
        }


    }

    private class OpViewHolder extends RecyclerView.ViewHolder
    {
        private TextView label;
        private ImageView icon;
        private View root;

        private OpViewHolder(View itemView)
        {
            super(itemView);
            root = itemView;
            // Looks up the label and icon once per view rather than on every bind.
            label= itemView.findViewById(ResourceIds.tv_chat_op);
            icon = itemView.findViewById(ResourceIds.iv_chat_op);
        }
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void addSomeOP(SparseIntArray keys)
    {
        adapter.addSomeOP(keys);
    }

    /**
     * 该方法是对外开放的，为了更多的自由度
     *
     * @param keys 传递一系列op的key，表达你要加的格子
     */
    public void addSomeOP(ArrayList<Integer> keys)
    {
        adapter.addSomeOP(keys);
    }

    /**
     * Replaces the earlier extra cells instead of adding to them; see replaceOps.
     */
    public void refreshOP(ArrayList<Integer> keys)
    {
        adapter.replaceOps(keys);
    }

    /**
     * Returns the adapter's live map. Changes to it reach the grid only after a refreshList and a
     * notify.
     */
    public SparseArray<OpItem> getDate()
    {
        return adapter.ops;
    }

    /**
     * Filters the current mimo list in place before switching, so removed cells stay removed on
     * later switches.
     */
    public void showMimoTalkOp()
    {
        adapter.setMimoList(filterMimoList(adapter.getMimoList()));
        adapter.swtichToMimoTalkMode();
    }

    public void showNormalOp()
    {
        adapter.swtichToNormalMode();
    }

    public ChatUtilGridView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChatUtilGridView(final Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Cells are registered only when the context holder is set. Otherwise allOps stays empty
        // and hasOp rejects every key.
        if (AppContextHolder.get() != null){
            allOps.put(VOICE_CALL_OP, new OpItem(DrawableResources2.chat_voice_call, StringResourceIds.voice_call, VOICE_CALL_OP));
            int videoCallString = StringResourceIds.video_call;
            // The brit flavor only changes the video cell's label here.
            if(AppFlavor.isFlavor("brit")){
                videoCallString = StringResourceIds.video_call_brit;
            }
            allOps.put(VIDEO_CALL_OP, new OpItem( DrawableResources2.ic_chat_util_video_call, videoCallString, VIDEO_CALL_OP));
            allOps.put(SEND_FILE_OP, new OpItem(DrawableResources2.chat_send_file, StringResourceIds.send_file, SEND_FILE_OP));
            allOps.put(SEND_CARD_OP, new OpItem(DrawableResources2.chat_send_vcard, StringResourceIds.send_card,SEND_CARD_OP));
            allOps.put(WORD_PICTURE_OP, new OpItem(DrawableResources2.word_picture, StringResourceIds.send_word_picture,WORD_PICTURE_OP));
            allOps.put(GROUP_VOTE_OP,new OpItem(DrawableResources2.ic_group_vote,StringResourceIds.group_vote,GROUP_VOTE_OP));
           // For flavors that cannot show it, the unstable chat cell is left out of the registry,
           // so clicks and added keys for it are rejected.
           if( !AppFlavor.CantShowUnstable())
               allOps.put(UNSTABLE_CHAT_OP, new OpItem(DrawableResources2.unstable_chat, StringResourceIds.unstable_chat, UNSTABLE_CHAT_OP));
            allOps.put(GROUP_REVIEW_OP,new OpItem(DrawableResources2.group_review,StringResourceIds.group_review,GROUP_REVIEW_OP));
            allOps.put(REPORT_OP, new OpItem(DrawableResources2.ic_zm_chat_new_report, StringResourceIds.zm_new_report, REPORT_OP));
            allOps.put(DUTY_LOG_OP, new OpItem(DrawableResources2.ic_zm_chat_log, StringResourceIds.zm_log, DUTY_LOG_OP));
            allOps.put(SIGN_OP, new OpItem(DrawableResources2.sign_icon, StringResourceIds.group_sign, SIGN_OP));
            allOps.put(0x73, new OpItem(DrawableResources2.ic_red_package, StringResourceIds.send_red_packet, 0x73));
        }

        // Starting values: the file cell is enabled, and the red packet cell stays out of ops
        // until setChatAllowRedPacket is followed by a later replaceOps.
        sendFileAllowed = true;
        // Server support is read once here, and every refresh filters the red packet cell on this
        // value.
        redPacketSupported = AppConfigManager.getInstance().isSupportRedPacket();

        chatAllowRedPacket = false;
        this.context = context;
        initAdapter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events arrive only while the view is attached; onDetachedFromWindow undoes this
        // registration.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    /**
     * 根据是否允许发送文件更新ui，仅在状态变化时刷新
     *
     * @param event 相应事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileSendAllowEvent event)
    {
        // The condition both stores the event's flag in sendFileAllowed and tests it.
        if(sendFileAllowed=event.getAllow())
        {
            OpItem item = (OpItem) adapter.ops.get(SEND_FILE_OP);
            if (item == null)
            {
                    adapter.ops.put(SEND_FILE_OP, (OpItem) allOps.get(SEND_FILE_OP));
                    adapter.refreshList();
                    adapter.notifyDataSetChanged();
                }
            }
        else
        {
            OpItem item = (OpItem) adapter.ops.get(SEND_FILE_OP);
            if (item != null)
            {
                // Unlike prepare, which only hides the file cell, this removes it from ops. A
                // later initOps puts it back only while sending is allowed.
                adapter.ops.remove(SEND_FILE_OP);
                adapter.refreshList();
                adapter.notifyDataSetChanged();

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportFlag event)
    {
    }

    /**
     * 将view同你的activity绑定以便后面你们使用startActivityForResult
     *
     * @param host        你所在的activity，建议是UI元素的所在activity
     */
    public void prepare(IBaseActivity host, String targetId, String extra, boolean isDefaultReceive)
    {
        this.host = host;
        this.targetId = targetId;
        this.extra = extra;
        if (adapter == null)
            return;
        // XOR is true only when the two values differ. For example, with true ^ false,
        // sendFileAllowed becomes false and the refresh hides the file cell without removing it
        // from ops.
        if (sendFileAllowed ^ isDefaultReceive)
        {
            sendFileAllowed = isDefaultReceive;
            adapter.refreshList();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only initOps reads this, so the change shows up at the next refreshOP, not right away.
     */
    public void setChatAllowRedPacket(boolean chatAllowRedPacket) {
        this.chatAllowRedPacket = chatAllowRedPacket;
    }

    public void setConnectionService(ICoreService connectionService) {
        this.connectionService = connectionService;
    }

    /**
     * On denial, each of the two permissions still not granted is recorded as false in MMKV under
     * its own name.
     */
    private void onAvCallPermission(Activity activity, Boolean b) {
        if (b) {
            if(AppFlavor.isFlavor("brit")){
                AkeyChatUtils.delBritVideoMeeting(getContext());
            }else {
                AkeyChatUtils.prepareAVCall(activity, targetId , true,activity instanceof ChatActivity);
            }
        } else {
            if (!AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO))
                AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO , false);
            if (!AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA))
                AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA , false);
        }
    }

    /**
     * Unlike onAvCallPermission, a denial here records false only for the camera.
     */
    private void onCameraPermission(Activity activity, Boolean b) {
        if (b) {
            if(AppFlavor.isFlavor("brit")){
                AkeyChatUtils.delBritVideoMeeting(getContext());
            }else {
                AkeyChatUtils.prepareAVCall(activity, targetId , true,activity instanceof ChatActivity);
            }
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA , false);
        }
    }

    private void onAlertDismiss(View view) {
       host.dismissAlertDialog();
    }

    /**
     * When b is true, first dismisses the dialog stored in this view's tag under tv_approval_key.
     * The rationale check runs before the grant check: a granted microphone starts an audio-only
     * call, otherwise a request goes to PermissionObserver. Returns null as the Unit for the
     * Kotlin callback.
     */
    private Unit requestAudioPermission(Activity activity, Boolean b) {
        if (b) ((AKeyDialog)getTag(ResourceIds.tv_approval_key)).dismiss();
        boolean permissionHandled = AkeyChatUtils.handlePermissionDenied(host, ResourceUtils.getString(host.getContext(), StringResourceIds.boxtalk_request_audio, AKApplication.getAppName()), Manifest.permission.RECORD_AUDIO, true);
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO))
            AkeyChatUtils.prepareAVCall(activity, targetId ,false,false);
        else if (permissionHandled)
            host.getRxPermissions().request(Manifest.permission.RECORD_AUDIO).subscribe(new PermissionObserver(this,activity));
        return null;
    }

    /**
     * After the optional dialog dismissal, calls the target user through VoipCallLauncher whatever
     * the value of b.
     */
    private Unit startCallAfterPermission(Boolean b) {
        if (b) ((AKeyDialog)getTag(ResourceIds.tv_approval_key)).dismiss();
        User friendUser=UserManager.getInstance().getUserInfoByName(targetId);
        new VoipCallLauncher(host, friendUser, 1).makeCall();
        return null;
    }

    private void onUnstableAlertDismiss(View view) {
        host.dismissAlertDialog();
    }

    /**
     * Shared click listener; each cell's tag holds the OpItem set in onBindViewHolder.
     */
    private void onOpClick(final View v) {
        handleOpClick((OpItem) v.getTag());
    }
}
