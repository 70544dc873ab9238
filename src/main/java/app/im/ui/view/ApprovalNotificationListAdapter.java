/*
 * Shows approval-notification chat messages in a RecyclerView. Each row is bound from its
 * message's ApprovalNoticeInfo: the workflow definition comes from WorkflowManager, the
 * applicant's nickname from UserManager, and the form data goes to a nested ApprovalDetailAdapter.
 * Click, long-click, agree and reject listeners are stored by setters and attached to views only
 * at bind time. Each row's root view carries its ChatMessage as a tag and its buttons carry the
 * ApprovalNoticeInfo, so the listeners can find the row's data. Binding a received unread message
 * marks it read and posts it on the default EventBus.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.BaseWorkflow;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.User;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.WorkflowManager;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.event.ChatMessageHolder;
import res.StringIds;

/**
 * Adapter for the approval notification list.
 */
public class ApprovalNotificationListAdapter extends RecyclerView.Adapter{
    /**
     * Raw list whose elements are cast to ChatMessage on bind and delete. refreshData copies the
     * caller's elements into it. addData adopts the caller's list only when this is null.
     */
    private List items = new ArrayList();
    private Context context;
    /**
     * Scratch slot overwritten by every bind and by deleteItemById, so it holds the notice of
     * whichever message was touched last, not that of a particular row.
     */
    private IMMessage.ApprovalNoticeInfo currentInfo;
    /**
     * All four listeners are applied in onBindViewHolder, so a setter called after rows are bound
     * only reaches rows bound later.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener agreeListener;
    private View.OnClickListener rejectListener;

    /**
     * context must be set before refreshData runs. A null list is logged and leaves the adapter
     * empty.
     */
    public ApprovalNotificationListAdapter(Context context, List<ChatMessage> approvalDetailList) {
        this.context = context;
        refreshData(approvalDetailList);
    }

    /**
     * Looks up every row view once per inflated item_approval_notification layout, so recycled
     * rows skip findViewById.
     */
    public static class ApprovalViewHolder extends RecyclerView.ViewHolder {
        CircleImageView applyAvatar;
        RoundImageView typeIcon;
        TextView typeName;
        TextView approvalName;
        TextView noticeTime;
        RecyclerView detailsList;
        ConstraintLayout layoutApproval;
        Button agreeButton;
        Button rejectButton;
        View rootView;
        TextView statusText;

        ApprovalViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            typeIcon = rootView.findViewById(ResourceIds.ivApprovalType);
            typeName = rootView.findViewById(ResourceIds.tvApprovalTypeName);
            noticeTime = rootView.findViewById(ResourceIds.tvNoticeTime);

            applyAvatar = rootView.findViewById(ResourceIds.ivApplyAvatar);
            approvalName = rootView.findViewById(ResourceIds.tvApprovalName);

            detailsList = rootView.findViewById(ResourceIds.rvApprovalDetails);

            layoutApproval = rootView.findViewById(ResourceIds.layoutApproval);
            agreeButton = rootView.findViewById(ResourceIds.btnAgree);
            rejectButton = rootView.findViewById(ResourceIds.btnReject);

            statusText = rootView.findViewById(ResourceIds.tvStatus);
        }
    }

    /**
     * The root's performClick runs whatever listener the last bind attached (clickListener), so a
     * tap inside the nested detail list acts like a tap on the row.
     */
    private static void performContentClick(ApprovalViewHolder holder, View view) {
        holder.rootView.performClick();  //向上冒泡
    }

    /**
     * Returns the root's result, so the nested list reports the long click as consumed only when
     * the row's listener consumed it.
     */
    private static boolean performContentLongClick(ApprovalViewHolder holder, View view) {
        return holder.rootView.performLongClick();  //向上冒泡
    }

    /**
     * Handles only accepted, rejected and someone_accepted. For any other status the TextView
     * is cleared.
     */
    private void setStatusText(TextView statusTV, String status, String author, String operator) {
        // status must be non-null, because a switch on a null String throws NullPointerException.
        switch (status) {
            case "accepted":  //审批被同意
                // Compared against the signed-in user's name: if the current user authored the
                // request, the plain "agreed" text is used, otherwise the copy-recipient variant.
                if (author.equals(UserManager.getInstance().getUserMe().getName())){
                    statusTV.setText(ResourceUtils.getString(context, StringResourceIds.aapproval_notification_list_agreed));
                } else {
                    statusTV.setText(ResourceUtils.getString(context, StringResourceIds.approval_notification_list_agreed_cc));
                }
                break;
            case "rejected":  //被拒绝
                statusTV.setText(ResourceUtils.getString(context, StringResourceIds.approval_notification_rejected));
                break;
            case "someone_accepted": //抄送人的通知，显示被谁同意了
                // Stays empty when the operator is not found, so the hint is formatted with an
                // empty name.
                String operatorName = "";
                User user = UserManager.getInstance().getUserInfoByName(operator, false, false);
                if (user != null) {
                    operatorName = user.getNickName();
                }
                statusTV.setText(ResourceUtils.getString(statusTV.getContext(), StringResourceIds.approval_notification_hint_so_agreed, operatorName));
                break;
            default:
                statusTV.setText("");
                break;
        }
    }

    /**
     * Appends and refreshes every row. When items is null, the caller's list itself becomes the
     * backing list.
     */
    public void addData(List<ChatMessage> data) {
        if (items == null) {
            items = data;
            notifyDataSetChanged();
        } else {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every row whose notice has this workflow id. The i-- makes the loop re-check the
     * index that the next element shifted into; with [A, B, B] and id B, index 1 is removed, i
     * goes back to 0, and the loop then checks the second B at index 1.
     */
    public void deleteItemById(String workflowid) {
        for(int i=0; i<items.size();i++){
            ChatMessage item = (ChatMessage) items.get(i);
            currentInfo = item.getApprovalNoticeInfo();
            if (TextUtils.equals(currentInfo.getWorkflowid(), workflowid)) {
                items.remove(i);
                notifyItemRemoved(i);
                i--;
            }
        }
    }

    /**
     * Removes matching rows one by one, notifying each removal by its position.
     */
    public void deleteItemBySeqNO(Long seqno){
        for (int i = 0; i < items.size();i++){
            ChatMessage item = (ChatMessage) items.get(i);
            if (seqno == item.getmSeqNO()){
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }


    @Override
    public int getItemCount() {
        return items == null?0:items.size();
    }

    //这个是类似于listview的getView
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only creates ApprovalViewHolder.
        ApprovalViewHolder vh = (ApprovalViewHolder) holder;
        ChatMessage mMessage = (ChatMessage) items.get(i);
        Gson gson = new Gson();
        currentInfo = mMessage.getApprovalNoticeInfo();
        // The avatar loads before the definition check, so it shows even on rows cleared below.
        GlideImageManager.getInstance().displayUserAvatar(mMessage.getApprovalNoticeInfo().getAuthor(), vh.applyAvatar);

        // When the workflow definition is not known locally, the row is cleared and binding stops
        // here. Nothing below runs for this row, including the read-status update.
        BaseWorkflow definition = WorkflowManager.Companion.getInstance().getBaseWorkflowById(currentInfo.getWorkflowdefineid());
        if (definition == null){
            vh.approvalName.setText("");
            vh.typeName.setText("");
            vh.noticeTime.setText(TimeUtils.getDisplayTime(context, mMessage.getTimestamp()));
            vh.layoutApproval.setVisibility(View.GONE);
            vh.statusText.setVisibility(View.GONE);
            vh.detailsList.setAdapter(null);
            // Tags are still reset here because a recycled holder keeps the listeners from its
            // previous bind, and those listeners must see this row's message rather than the old
            // one.
            vh.rootView.setTag(mMessage);
            vh.agreeButton.setTag(currentInfo);
            vh.rejectButton.setTag(currentInfo);
            return;
        }
        String workflowName = definition.getName();
        // Empty nickname when the author is not found locally.
        User user = UserManager.getInstance().getUserInfoByName(currentInfo.getAuthor(), false, false);
        String applyUserName = "";
        if (user != null){
            applyUserName = user.getNickName();
        }
        // The format takes the applicant's nickname first and the workflow name second. For
        // example, applicant Alice and workflow Leave fill the two placeholders in that order.
        String workflowTitle = String.format(ResourceUtils.getString(context, StringResourceIds.workflow_list_title), applyUserName, workflowName);
        vh.approvalName.setText(workflowTitle);

        //审批通知发起的时间
        vh.noticeTime.setText(TimeUtils.getDisplayTime(context, mMessage.getTimestamp()));
        //标题前面的审批种类
        vh.typeName.setText(workflowName);
        GlideImageManager.getInstance().displayImage(definition.getIconUrl(),
                DrawableResources2.ic_workspace_selected ,vh.typeIcon);

        // Only "processing" shows the agree/reject bar. Every branch sets both the bar's and the
        // status text's visibility because holders are recycled from rows in other states.
        switch (currentInfo.getStatus()) {
            case "processing":
                vh.layoutApproval.setVisibility(View.VISIBLE);
                // Reject visibility is set in both branches so that a recycled row cannot keep a
                // hidden or shown reject button from another workflow type.
                if (definition.isDocApprovalAndSignature()) {  //如果是需要签名的文档审批，一律是签名和授权
                    vh.agreeButton.setText(StringIds.sign_and_authorize);
                    vh.rejectButton.setVisibility(View.GONE);
                } else {
                    vh.agreeButton.setText(ResourceUtils.getString(context, StringResourceIds.approval_agree));
                    vh.rejectButton.setVisibility(View.VISIBLE);
                }
                vh.statusText.setVisibility(View.GONE);
                break;
            default:
                vh.layoutApproval.setVisibility(View.GONE);
                vh.statusText.setVisibility(View.VISIBLE);
                String author = currentInfo.getAuthor();
                String operator = currentInfo.getOperator();
                setStatusText(vh.statusText,currentInfo.getStatus(), author, operator);
                break;
        }
        // A new layout manager and detail adapter are built on each bind. getData must return a
        // Gson LinkedTreeMap, or the cast throws ClassCastException.
        vh.detailsList.setLayoutManager(new LinearLayoutManager(context));
        String wfid = currentInfo.getWorkflowdefineid();
        LinkedTreeMap obj = (LinkedTreeMap) currentInfo.getData();
        ApprovalDetailAdapter adapter = new ApprovalDetailAdapter(context, obj, wfid);
        vh.detailsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setClickListener((view)->performContentClick(vh,view)); // Forward clicks on the detail list to the item view.
        // Long clicks on the detail list are forwarded to the row the same way.
        adapter.setContentOnLongClickListener((view)-> performContentLongClick(vh,view));

        // The root carries the ChatMessage and both buttons carry the ApprovalNoticeInfo, which is
        // what the shared listeners read to know which row fired.
        vh.rootView.setTag(mMessage);
        vh.agreeButton.setTag(currentInfo);
        vh.rejectButton.setTag(currentInfo);
        // A listener whose setter was never called is set as null, clearing any handler on the
        // recycled view.
        vh.rootView.setOnClickListener(clickListener);
        vh.agreeButton.setOnClickListener(agreeListener);
        vh.rejectButton.setOnClickListener(rejectListener);
        vh.rootView.setOnLongClickListener(longClickListener);

        // Only received messages are marked. After the first bind the status is "read", so
        // scrolling the row back into view does not post again.
        if ("recv_message".equals(mMessage.getDir())) {
            //只更新收到的未读状态消息
            if (mMessage.getReadStatus().equals("unread")) {
                mMessage.setReadStatus("read");
                EventBus.getDefault().post(new ChatMessageHolder(mMessage));
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The parent is passed so the item's layout params resolve against the RecyclerView, and
        // attachToRoot is false because RecyclerView adds the view itself.
        View rootView = LayoutInflater.from(context).inflate(ResourceIds2.item_approval_notification, parent, false);

        ApprovalViewHolder holder = new ApprovalViewHolder(rootView);

        return holder;
    }

    /**
     * A null list is ignored with a warning and keeps the current rows. Otherwise the contents are
     * replaced in place and every row is redrawn.
     */
    public void refreshData(List<ChatMessage> data) {
        if (data == null){
            Log.w("ApprovalListAdapter","ApprovalList is null cancel update");
            return;
        }
        if (items == null) {
            items = data;
        } else {
            items.clear();
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Like the other setters below, this only stores the listener; it reaches views at their next
     * bind.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setContentOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnAgreeClickListener(View.OnClickListener listener) {
        agreeListener = listener;
    }

    public void setOnRejectCLickListener(View.OnClickListener listener){
        rejectListener = listener;
    }
}
