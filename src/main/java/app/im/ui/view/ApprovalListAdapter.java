/*
 * Feeds a RecyclerView with workflow approval rows followed by one footer row that reports paging
 * state. refreshData replaces the rows and addData appends a page, and both end with addFooter,
 * which appends a shared placeholder bean when the list is non-empty. getItemViewType treats
 * whatever sits in the last position as the footer. Each normal row looks up the author's
 * nickname, the workflow name and the avatar through the manager singletons, and nests an
 * ApprovalDetailAdapter built from the bean's map data. Clicks inside that nested list are
 * replayed on the row, so the listener from setClickListener receives the bean stored as the row
 * tag.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.ApprovalListBean;
import ak.im.module.BaseWorkflow;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class ApprovalListAdapter extends RecyclerView.Adapter {//继承RecyclerView.Adapter
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds WorkflowlistBean rows plus the trailing footer bean. The first list handed to
     * refreshData or addData is adopted by reference and then changed in place, so the caller's
     * own list also gains the footer.
     */
    private List approvals;
    private View.OnClickListener clickListener;
    /**
     * -1 binds an empty footer, 1 the loading text and 2 the load-complete text. Any other value
     * leaves the footer text as it was last bound.
     */
    private int loadStatus = -1;
    private final static String TAG = "ApprovalListAdapter";
    /**
     * Created once and reused, so every footer appended is this same instance.
     */
    private ApprovalListBean.WorkflowlistBean footerItem;
    private String currentUserId;
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int NORMAL_ITEM = 0x00000001;
    private static final int FOOTER_ITEM = 0x00000002;


    /**
     * A null list leaves approvals null, so getItemCount returns 0 until refreshData or addData
     * supplies one.
     */
    public ApprovalListAdapter(Context context, String currentUserId, List<ApprovalListBean.WorkflowlistBean> approvals) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.currentUserId = currentUserId;
        refreshData(approvals);
    }

    // Appends a placeholder bean at the end of the list that is shown as the footer
    private void addFooter() {
        if (footerItem == null)
            footerItem = new ApprovalListBean.WorkflowlistBean();
        // An empty list gets no footer, so getItemCount stays 0 and nothing is shown.
        if (this.approvals.size() == 0) {
            Log.w(TAG, "empty do not add footer");
            return;
        }
        ApprovalListBean.WorkflowlistBean curLastItem = (ApprovalListBean.WorkflowlistBean) this.approvals.get(approvals.size() - 1);
        if (curLastItem == null) {
            Log.w(TAG, "had bottom do not add repeat");
            return;
        }
        this.approvals.add(footerItem);
    }

    /**
     * Performs a click on the row's root view, so the listener set on itemView in onBindViewHolder
     * fires with the row's bean as its tag.
     */
    private static void clickItem(ApprovalHolder holder, View view) {
        holder.itemView.performClick();
    }

    /**
     * Maps a status key to a label and a color. An unrecognised key is shown as is and keeps
     * whatever text color the recycled view had. The status must not be null, because a switch on
     * a null String throws NullPointerException.
     */
    private void setStatusText(String status, TextView statusView) {
        String statusText = status;
        Context context = statusView.getContext();
        switch (status) {
            case "rejected":
                statusText = ResourceUtils.getString(statusView.getContext(), StringResourceIds.workflow_list_reject);
                statusView.setTextColor(ContextCompat.getColor(this.context, ColorRes2.red_f4));
                break;
            case "canceled":
                statusText = ResourceUtils.getString(statusView.getContext(), StringResourceIds.workflow_list_withdraw);
                statusView.setTextColor(ContextCompat.getColor(this.context, ColorRes2.gray_99));
                break;
            case "processing":
                statusView.setTextColor(ContextCompat.getColor(context, ColorRes2.yellow_64));
                if ("processing".equals(currentUserId)) {
                    statusText = ResourceUtils.getString(context, StringResourceIds.workflow_list_wait_my_approval);
                } else {
                    statusText = ResourceUtils.getString(context, StringResourceIds.workflow_list_wait_for_approval);
                }
                break;
            case "accepted":
                statusView.setTextColor(ContextCompat.getColor(context, ColorRes2.green_68));
                statusText = ResourceUtils.getString(statusView.getContext(), StringResourceIds.workflow_list_accepted);
                break;
            default:
                break;
        }
        statusView.setText(statusText);
    }

    /**
     * A null page is ignored. If no list is held yet, the page itself becomes the list and gets
     * the footer.
     */
    public void addData(List<ApprovalListBean.WorkflowlistBean> approvals) {
        if (approvals == null) {
            Log.w(TAG, "ApprovalList is null cancel update");
            return;
        }
        if (this.approvals == null) {
            this.approvals = approvals;
            addFooter();
            this.notifyDataSetChanged();
            return;
        }
        // Precondition: the held list ends with the footer, which is the case after any earlier
        // non-empty load through refreshData or addData.
        int sizeBeforeInsert = getItemCount();
        int positionFooter = sizeBeforeInsert - 1;
        // The footer is taken off, new rows are appended, and it is put back. Example: 10 rows
        // plus footer means size 11, the footer at 10 is removed, row 9 is refreshed, and the
        // new rows and the footer are announced from 10 on.
        this.approvals.remove(positionFooter);
        this.approvals.addAll(approvals);
        this.notifyItemRemoved(positionFooter);
        this.notifyItemChanged(sizeBeforeInsert - 2);
        addFooter();
        // The inserted range runs from the old footer index to the new end, so it covers the
        // appended rows and the re-added footer.
        this.notifyItemRangeInserted(positionFooter, getItemCount() - positionFooter);
    }

    /**
     * Matches with TextUtils.equals, so a null id matches beans whose workflow id is null. Each
     * removal is announced at the index the row occupied.
     */
    public void deleteItemById(String workflowId) {
        for (int i = 0; i < approvals.size(); i++) {
            if (TextUtils.equals(((ApprovalListBean.WorkflowlistBean) approvals.get(i)).getWorkflowid(), workflowId)) {
                approvals.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public int getItemCount() {
        return approvals == null ? 0 : approvals.size();
    }

    /**
     * The type comes from the position, not from the bean: whatever element is last is created and
     * bound as the footer.
     */
    public int getItemViewType(int position) {
        int itemCount = getItemCount();
        if (position == itemCount - 1) {
            return FOOTER_ITEM;
        } else {
            return NORMAL_ITEM;
        }
    }

    /**
     * Only the last row is rebound, and onBindViewHolder reads the new loadStatus while doing so.
     */
    public void notifyLoadStatusChanged(int loadStatus) {
        this.loadStatus = loadStatus;
        notifyItemChanged(this.getItemCount() - 1);
    }

    /**
     * For normal rows, a null result from the workflow lookup or the user lookup becomes an empty
     * string in the title. For example, an unknown author combined with a known workflow formats
     * the title with "" and that workflow's name.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        int type = getItemViewType(i);
        if (NORMAL_ITEM == type) {
            ApprovalHolder holder = (ApprovalHolder) viewHolder;
            ApprovalListBean.WorkflowlistBean dataItem = (ApprovalListBean.WorkflowlistBean) this.approvals.get(i);
            GlideImageManager.getInstance().displayUserAvatar(dataItem.getAuthor(),holder.avatarView);
            BaseWorkflow baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(dataItem.getWorkflowdefineid());
            String workflowName = null;
            if (baseWorkflow != null) {
                workflowName = baseWorkflow.getName();
            } else {
                workflowName = "";
            }
            User user = UserManager.getInstance().getUserInfoByName(dataItem.getAuthor(), false, false);
            String nickName = null;
            if (user != null)
                nickName = user.getNickName();
            else
                nickName = "";
            String title = String.format(ResourceUtils.getString(context, StringResourceIds.workflow_list_title), nickName, workflowName);
            holder.operateView.setText(title);
            holder.applyTimeView.setText(TimeUtils.getDisplayTime(context, dataItem.getUpdateTime()));
            setStatusText(dataItem.getStatus(), holder.statusView);
            // A new layout manager and a new detail adapter are created on every bind. The bean's
            // data is cast to Gson's LinkedTreeMap, so any other type there throws
            // ClassCastException.
            holder.detailsList.setLayoutManager(new LinearLayoutManager(context));
            String workflowdefineid = ((ApprovalListBean.WorkflowlistBean) approvals.get(i)).getWorkflowdefineid();
            LinkedTreeMap data = (LinkedTreeMap) ((ApprovalListBean.WorkflowlistBean) approvals.get(i)).getData();
            ApprovalDetailAdapter approvalDetailAdapter = new ApprovalDetailAdapter(context, data, workflowdefineid);
            holder.detailsList.setAdapter(approvalDetailAdapter);
            approvalDetailAdapter.notifyDataSetChanged();
            // Clicks in the nested list go through clickItem, so the whole row reports one click
            // to the outer listener.
            approvalDetailAdapter.setClickListener(v -> clickItem(holder, v));

            // The bean is the tag, so the single shared listener can tell which approval was
            // clicked.
            holder.itemView.setTag(dataItem);
            holder.itemView.setOnClickListener(clickListener);
        } else {
            FooterHolder footerViewHolder = (FooterHolder) viewHolder;
            switch (this.loadStatus) {
                case -1:
                    footerViewHolder.footerText.setText("");
                    break;
                case 1:
                    footerViewHolder.footerText.setText(ResourceUtils.getString(context, StringResourceIds.loading));
                    break;
                case 2:
                    footerViewHolder.footerText.setText(ResourceUtils.getString(context, StringResourceIds.load_complete));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Normal rows are inflated against viewGroup without attaching. The footer is inflated with no
     * parent, so, as LayoutInflater does with a null root, the layout params from its XML root are
     * not applied.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder footer;
        if (NORMAL_ITEM == i) {
            ApprovalHolder approvalHolder = new ApprovalHolder(inflater.inflate(ResourceIds2.item_oa_approval, viewGroup, false));
            return approvalHolder;
        } else {
            View view = inflater.inflate(ResourceIds2.recycler_view_footer, null);
            footer = new FooterHolder(view);
        }
        return footer;
    }

    /**
     * The first non-null list is adopted as is. Later lists are copied into the held one after
     * clear, which also drops the old footer, and addFooter then appends it again at the new end.
     */
    public void refreshData(List<ApprovalListBean.WorkflowlistBean> approvals) {
        if (approvals == null) {
            Log.w(TAG, "ApprovalList is null cancel update");
            return;
        }

        if (this.approvals == null) {
            this.approvals = approvals;
        } else {
            this.approvals.clear();
            this.approvals.addAll(approvals);
        }
        addFooter();
        this.notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Caches the child views of one approval row, looked up once when the holder is created.
     */
    public static class ApprovalHolder extends RecyclerView.ViewHolder {
        /**
         * Refers to the same view as the inherited itemView and is assigned in the constructor.
         */
        View itemView;
        CircleImageView avatarView;
        TextView operateView;
        TextView applyTimeView;
        RecyclerView detailsList;
        TextView statusView;

        ApprovalHolder(View view) {
            super(view);
            itemView = view;
            avatarView = (CircleImageView) view.findViewById(ResourceIds.img_apply_avatar);
            operateView = (TextView) view.findViewById(ResourceIds.tv_operate);
            applyTimeView = (TextView) view.findViewById(ResourceIds.tv_apply_time);
            detailsList = (RecyclerView) view.findViewById(ResourceIds.rvApprovalDetails);
            statusView = (TextView) view.findViewById(ResourceIds.tv_approval_status);
        }
    }

    /**
     * Holds the single text view of the footer row, which onBindViewHolder fills according to
     * loadStatus.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        FooterHolder(View view) {
            super(view);
            footerText = (TextView) view.findViewById(ResourceIds.tv_footer);
        }
    }
}
