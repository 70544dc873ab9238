/*
 * Turns one approval form's submitted values into label/value rows for a RecyclerView. The
 * constructor stores the workflow id and passes the value map to refreshData, which keeps the map
 * and calls buildItems. buildItems looks the workflow up through WorkflowManager and keeps only
 * the entries whose keys are field ids of that workflow. It then formats each value by its field's
 * type and fills two parallel lists. getItemCount and onBindViewHolder read those lists by index,
 * and each bound row gets the shared click and long-click listeners.
 */
package app.im.ui.view;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.StringResources;
import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.WorkflowManager;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * ApprovalListDetailsAdapter 用于适配审批流表单的详细信息item
 * @see ApprovalDetailAdapter.ApprovalViewHolder
 */
public class ApprovalDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Parallel to values: the entry at index i is the label text of row i, already ending in ": ",
     * and the size of this list is the item count.
     */
    private List labels = new ArrayList();
    private List values = new ArrayList();
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    private android.view.LayoutInflater inflater;
    /**
     * The map last passed to refreshData; when a later call passes a different map, this one is
     * emptied first.
     */
    private LinkedTreeMap details;
    private String workflowId;

    public ApprovalDetailAdapter(Context activity,LinkedTreeMap details,String workflowId) {
        super();
        this.context = activity;
        // Set before refreshData is called, since buildItems finds the workflow and its fields by
        // this id.
        this.workflowId = workflowId;
        inflater = LayoutInflater.from(activity);
        refreshData(details);
    }

    /**
     * 根据用户ID或者昵称
     *
     * @param userName id or Jid
     * @return 昵称
     */
    private String resolveNickName(String userName) {
        // Returns "" when no user is found for the name, so the row shows an empty value instead
        // of the raw id.
        String nickName = "";
        User user = UserManager.getInstance().getUserInfoByName(userName, false, false);
        if (user != null) {
            nickName = user.getNickName();
        }
        return nickName;
    }

    /**
     * 生成Item所需的Label 和 value值
     *
     * @param details
     */
    private void buildItems(LinkedTreeMap details) {
        BaseWorkflow baseWorkflow =  WorkflowManager.Companion.getInstance().getBaseWorkflowById(workflowId);
        LinkedTreeMap<String,Object> newDetails =  new LinkedTreeMap<>();
        // With no workflow or no field map the method returns before the lists are cleared, so
        // rows built earlier stay in place.
        if (baseWorkflow == null) {
            return ;
        }
        LinkedHashMap<String, BaseField> baseFields =  baseWorkflow.getFields();
        if (baseFields == null){
            return ;
        }
        // Copying in the workflow's field order makes the rows follow that order, since both
        // LinkedHashMap and Gson's LinkedTreeMap iterate in insertion order; keys in details that
        // are not field ids of this workflow are dropped.
        for (BaseField field: baseFields.values()){
            if (details.containsKey(field.getId())) {
                newDetails.put(field.getId(),details.get(field.getId()));
            }
        }
        labels.clear();
        values.clear();
        for (Object key : newDetails.keySet()) {
            Object objectValue = newDetails.get(key);
            // A JSON null value gives no row.
            if (objectValue == null) {
                continue;
            }
            String value;
            // Gson stores JSON numbers in a LinkedTreeMap as Double. Whole numbers are shown
            // without a fraction, so 3.0 shows "3" and 2.7 shows "2.7".
            if (objectValue instanceof Double) {
                Double number = (Double) objectValue;
                if (number == Math.floor(number) && !Double.isInfinite(number)) {
                    value = Long.toString(number.longValue());
                } else {
                    value = BigDecimal.valueOf(number).toPlainString();
                }
            } else {
                value = objectValue.toString();
            }
            // The field is looked up again by id to get its display name and type; a missing field
            // gives label "" and type "".
            BaseField baseField = WorkflowManager.Companion.getInstance().getBaseFieldByWorkflowIdAndFieldId(workflowId,
                    (String) key);
            String label = "";
            if (baseField != null) {
                label = baseField.getName();
            }
            String type = "";
            if (baseField != null) {
                type = baseField.getType();
            }
            // The key "cc" never gives a row, whatever its field type.
            if (TextUtils.equals(key.toString(), "cc")) {
                continue;
            }
            // 处理附件和抄送信息
            if (TextUtils.equals(type, "attachment")) {
                continue;
            } else {
                switch (type == null ? "" : type) {
                    case "user":
                        value = resolveNickName(value);
                        break;
                    case "department":
                        // The value is an organization id; it is replaced by that entry's
                        // department name, or by "" when the id is not found.
                        OrganizationBean data = EnterpriseManager.getInstance().getOrganizationById(value);
                        if (data != null) {
                            value = data.mDepartment;
                        } else {
                            value = "";
                        }
                        break;
                    case "datetime":
                        // parseLong needs a whole-number string, which the Double branch above
                        // produces for whole values (1.7E12 becomes "1700000000000"); a fractional
                        // value such as "2.5" makes it throw NumberFormatException.
                        value = TimeUtils.getDate(Long.parseLong(value), ResourceUtils.getString(context, StringResources.yyyy_mm_dd_hh_mm));
                        break;
                    default: break;
                }
            }
            // labels and values are only ever appended together here, which keeps the two lists
            // the same length.
            labels.add(label + ": ");
            values.add(value);
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ApprovalViewHolder holder = (ApprovalViewHolder) viewHolder;
        holder.keyView.setText((CharSequence) labels.get(position));
        holder.valueView.setText((CharSequence) values.get(position));
        // The tag is the whole label list, not this row's label.
        holder.itemView.setTag(labels);
        // Listeners are read at bind time, so setClickListener and setContentOnLongClickListener
        // affect only rows bound after they are called.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.item_approval_detail, parent, false);
        return new ApprovalViewHolder(view);
    }

    /**
     * 更新审批详情数据
     *
     * @param details 审批详情
     */
    public void refreshData(LinkedTreeMap details) {
        // A null map is ignored and the current rows stay. A non-null map replaces the old one,
        // and the old map is cleared first unless it is the same map.
        if (details == null) {
            Log.w("ApprovalListDetailsAdapter", "ApprovalDetails is null cancel update");
            return;
        } else {
            if (this.details == null) {
                this.details = details;
            } else {
                if (this.details != details) {
                    this.details.clear();
                }
                this.details = details;
            }
        }
        // Reads only the map passed in, after the previous map may have been emptied above.
        buildItems(details);
    }

    /**
     * 添加Item点击监听事件
     *
     * @param listener 点击监听
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 添加Item长按监听事件
     *
     * @param listener 长按监听
     */
    public void setContentOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    static public class ApprovalViewHolder extends RecyclerView.ViewHolder {
        TextView keyView;
        TextView valueView;

        View itemView;

        ApprovalViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            keyView = itemView.findViewById(ResourceIds.tv_approval_key);
            valueView =  itemView.findViewById(ResourceIds.tv_approval_value);
        }
    }

}
