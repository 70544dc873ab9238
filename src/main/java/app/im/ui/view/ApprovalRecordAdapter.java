/*
 * Shows an approval workflow as a vertical list of steps in a RecyclerView, with one row per
 * operation record plus one extra pending row while the last record still names a next operator.
 * getItemCount decides whether that extra row exists. onBindViewHolder builds a placeholder record
 * for it from the last record's next operator, then fills each row's avatar, name, optional
 * signature image, status, time and reason. setOperateStatus maps an operation code to a status
 * text and colour, and the docApprovalAndSignature flag changes the text shown for accepted steps.
 * The avatar listener and the flag are read at bind time, so changing them affects only rows bound
 * afterwards.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.User;

import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批记录适配
 *
 */
public class ApprovalRecordAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Records in workflow order. The last entry's next operator decides whether a pending row is
     * appended, and refreshData replaces the whole list by reference.
     */
    private List records = new ArrayList();
    private View.OnClickListener avatarClickListener;
    private View.OnClickListener commentCheckListener;
    /**
     * When true, an accepted step reads as signed rather than agreed. Forwarded steps are not
     * affected.
     */
    private boolean docApprovalAndSignature = false;

    /**
     * The given list becomes the adapter's backing list through refreshData, so it should already
     * be in workflow order.
     */
    public ApprovalRecordAdapter(Context context, List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> records, boolean docApprovalAndSignature) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.docApprovalAndSignature = docApprovalAndSignature;
        refreshData(records);
    }

    private void setOperateStatus(String operate, TextView operateStatusView) {
        Context context = operateStatusView.getContext();
        String statusText = "";
        // A switch on a String throws NullPointerException when operate is null, so every record
        // needs an operation code. Example: "reject" gives the reject text in red, while an
        // unrecognised code such as "pending" falls through to default and reads as under approval
        // in yellow.
        switch (operate) {
            case "accept":
                if (docApprovalAndSignature)
                    statusText = ResourceUtils.getString(operateStatusView.getContext(), StringResourceIds.operate_had_sign);
                else
                    statusText = ResourceUtils.getString(operateStatusView.getContext(), StringResourceIds.operate_agree);
                operateStatusView.setTextColor(ContextCompat.getColor(context, ColorRes2.green_68));
                break;
            // A forwarded step shows the same agree text and green colour as a plain acceptance,
            // whatever the signature flag is.
            case "forward":
                statusText = ResourceUtils.getString(operateStatusView.getContext(), StringResourceIds.operate_agree);
                operateStatusView.setTextColor(ContextCompat.getColor(context, ColorRes2.green_68));
                break;
            case "reject":
                statusText = ResourceUtils.getString(operateStatusView.getContext(), StringResourceIds.operate_reject);
                operateStatusView.setTextColor(ContextCompat.getColor(this.context, ColorRes2.red_f4));
                break;
            case "cancel":
                operateStatusView.setTextColor(ContextCompat.getColor(this.context, ColorRes2.gray_99));
                statusText = ResourceUtils.getString(operateStatusView.getContext(), StringResourceIds.opeate_undo);
                break;
            case "processing":
                operateStatusView.setTextColor(ContextCompat.getColor(context, ColorRes2.yellow_64));
                statusText = ResourceUtils.getString(context, StringResourceIds.under_approval);
                break;
            // A creation step sets only the gray colour, so statusText stays empty and the view's
            // text is cleared.
            case "create":
                operateStatusView.setTextColor(ContextCompat.getColor(this.context, ColorRes2.gray_99));
                break;
            default:
                operateStatusView.setTextColor(ContextCompat.getColor(context, ColorRes2.yellow_64));
                statusText = ResourceUtils.getString(context, StringResourceIds.under_approval);
                break;
        }
        // The text is set even when empty, so a recycled view never keeps the previous row's
        // status.
        operateStatusView.setText(statusText);
    }

    @Override
    public int getItemCount() {
        int count = 0;

        // Example: three records whose last one has a non-empty next operator give a count of 4,
        // and position 3 then equals records.size() and is bound as the pending placeholder. An
        // empty list gives 0 without reading any record.
        if (records.size() > 0){
            count = records.size();

            //如果当前的流程没有结束，则在列表中加一个item
            if (!TextUtils.isEmpty(((ApprovalDetailsBean.WorkflowBean.OpRecordBean) records.get(records.size() - 1)).getNextoperator())){
                count += 1;
            }
        }
        return count;
    }

    public void initCommentCheckListener(View.OnClickListener commentCheckListener) {
        this.commentCheckListener = commentCheckListener;
    }

    public boolean isDocApprovalAndSignature() {
        return docApprovalAndSignature;
    }

    /**
     * 绑定之后的试图
     * @param holder RecyclerView.VIewHolder
     * @param position item位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StepViewHolder stepViewHolder = (StepViewHolder) holder;
        // The top connector is hidden on the first row and the bottom one on the last row, so the
        // line runs only between steps. With a single row, both are hidden.
        if (position == 0) {
            stepViewHolder.topLine.setVisibility(View.GONE);
        } else {
            stepViewHolder.topLine.setVisibility(View.VISIBLE);
        }

        if (position == getItemCount() - 1) {
            stepViewHolder.bottomLine.setVisibility(View.GONE);

        } else {
            stepViewHolder.bottomLine.setVisibility(View.VISIBLE);
        }


        // Stays empty when the operator's user info is not found.
        String operatorName = "";

        ApprovalDetailsBean.WorkflowBean.OpRecordBean opRecordBean;

        //如果最后的nextOperator不为空，则显示最后一项
        if (position == records.size()) {
            // Placeholder for the pending step. Its operator is the previous record's next
            // operator, its status is "processing", and its reason and time are empty, so its time
            // text is cleared.
            opRecordBean = new ApprovalDetailsBean.WorkflowBean.OpRecordBean();
            opRecordBean.setOperator(((ApprovalDetailsBean.WorkflowBean.OpRecordBean) records.get(position - 1)).getNextoperator());
            opRecordBean.setNextoperator("");
            opRecordBean.setOperate("processing");
            opRecordBean.setReason("");
            opRecordBean.setOperatetime("");
        } else {
            //其余item直接按position展示
            opRecordBean = (ApprovalDetailsBean.WorkflowBean.OpRecordBean) records.get(position);
        }

        GlideImageManager.getInstance().displayUserAvatar(opRecordBean.getOperator(), stepViewHolder.avatarImage);
        // A null result leaves operatorName empty, so the row shows no name.
        User user = UserManager.getInstance().getUserInfoByName(opRecordBean.getOperator(), false, false);

        //点击头像
        stepViewHolder.avatarImage.setOnClickListener(avatarClickListener);
        // Tagging the row's record, including the placeholder built for the pending row, lets the
        // avatar listener find out through getTag which operator was tapped.
        stepViewHolder.avatarImage.setTag(opRecordBean);

        if (user != null) {
            operatorName = user.getNickName();
            // When the operator is the current user, the nickname is replaced by the operate_me
            // string.
            if (TextUtils.equals(UserManager.getInstance().getUserMe().getName(), user.getName()))
                operatorName = ResourceUtils.getString(context, StringResourceIds.operate_me);
        }

        // Only the first row formats the name into the operate_title template. Every other row
        // shows the bare name.
        if (position == 0){
            String operatorTitle = String.format(ResourceUtils.getString(context, StringResourceIds.operate_title), operatorName);
            stepViewHolder.operatorNameView.setText(operatorTitle);
        } else
            stepViewHolder.operatorNameView.setText(operatorName);


        String signatureImgKey = opRecordBean.getSignatureImgKey();
        // The signature image is shown only when the record carries a key. Otherwise it is hidden,
        // so a recycled row does not keep another step's signature.
        if (!TextUtils.isEmpty(signatureImgKey)) {
            stepViewHolder.signatureImage.setVisibility(View.VISIBLE);
            GlideImageManager.getInstance().displayImage(signatureImgKey, ColorRes2.image_loading, stepViewHolder.signatureImage);
        } else {
            stepViewHolder.signatureImage.setVisibility(View.GONE);
        }

        setOperateStatus(opRecordBean.getOperate(), stepViewHolder.operateStatusView);
        // Time is parsed as a long, so a non-numeric value throws NumberFormatException. An empty
        // time clears the view's text.
        if (!TextUtils.isEmpty(opRecordBean.getOperatetime()))
            stepViewHolder.applyTimeView.setText(TimeUtils.getMDHM(Long.parseLong(opRecordBean.getOperatetime())));
        else
            stepViewHolder.applyTimeView.setText("");
        stepViewHolder.reasonView.setText(opRecordBean.getReason());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int inttype) {
        // Inflated against the parent so the parent's layout params apply, but not attached,
        // because RecyclerView attaches the view itself.
        return new StepViewHolder(inflater.inflate(ResourceIds2.item_oprator_step, parent, false));
    }

    /**
     * Looks up the row's views once per inflation so that binding does not repeat findViewById.
     */
    public static class StepViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarImage;
        TextView operatorNameView;
        TextView operateStatusView;
        TextView applyTimeView;
        TextView reasonView;
        View topLine;
        View bottomLine;
        View rootView;
        ImageView signatureImage;

        StepViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            avatarImage = (CircleImageView) itemView.findViewById(ResourceIds.img_apply_avatar);
            signatureImage = (ImageView) itemView.findViewById(ResourceIds.ivSignature);
            operateStatusView = (TextView) itemView.findViewById(ResourceIds.tv_operate);
            operatorNameView = (TextView) itemView.findViewById(ResourceIds.tv_operate_name);
            applyTimeView = (TextView) itemView.findViewById(ResourceIds.tv_apply_time);
            reasonView = (TextView) itemView.findViewById(ResourceIds.tv_reason);
            topLine = itemView.findViewById(ResourceIds.line_top);
            bottomLine = itemView.findViewById(ResourceIds.line_bottom);
            // Both connector lines are drawn with a software layer.
            topLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            bottomLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    /**
     * Replaces the list reference without notifying the adapter, so the caller has to call a
     * notify method afterwards for the change to show.
     */
    public void refreshData(List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> records) {
        this.records.clear();
        this.records = records;
    }

    /**
     * Read in onBindViewHolder, so only rows bound after this call get the listener.
     */
    public void setAvatarOnClickListenter(View.OnClickListener listener) {
        this.avatarClickListener = listener;
    }

    /**
     * Only rows bound after the change show the new accept text.
     */
    public void setDocApprovalAndSignature(boolean docApprovalAndSignature) {
        this.docApprovalAndSignature = docApprovalAndSignature;
    }
}
