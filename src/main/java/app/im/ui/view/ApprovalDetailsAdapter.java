/*
 * Shows one approval record as a RecyclerView list of label and value rows. refreshData, which the
 * constructor calls, keeps the record map. It has buildDisplayItems turn the map into two parallel
 * lists: labels from the workflow's field names, and values formatted by field type. Department
 * ids, user accounts and timestamps are resolved through the enterprise, user and time helpers.
 * onBindViewHolder reads both lists at the same position, and field definitions come from
 * WorkflowManager for the workflowId given at construction.
 */
package app.im.ui.view;

import app.im.LayoutResourceIds;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.module.UserField;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ApprovalDetailsAdapter extends RecyclerView.Adapter {
  private LinkedTreeMap approvalDetails;
  private Context context;
  private LayoutInflater inflater;
  /**
   * Parallel to values: entry i of each list forms row i. buildDisplayItems always adds to both
   * together, so their sizes match and getItemCount can use either.
   */
  private List labels = new ArrayList();
  private List values = new ArrayList();
  private String workflowId;

  public ApprovalDetailsAdapter(Context context, LinkedTreeMap approvalDetails, String workflowId) {
    this.context = context;
    this.workflowId = workflowId;
    this.inflater = LayoutInflater.from(context);
    refreshData(approvalDetails);
  }

  /**
   * Falls back to an empty string when no user is found for the account, so the row still shows,
   * with a blank value.
   */
  private String getNickNameByAccount(String account) {
    User user = UserManager
        .getInstance().getUserInfoByName(account, false, false);
    if (user != null) {
      return user.getNickName();
    } else {
      return "";
    }
  }

  /**
   * Returns early without clearing the old rows when the workflow or its fields are missing. Rows
   * follow the workflow's field order, and user fields, "cc", attachments and null values are skipped.
   */
  private void buildDisplayItems(LinkedTreeMap treeMap) {
    BaseWorkflow workflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(this.workflowId);
    LinkedTreeMap temp = new LinkedTreeMap();
    if (workflow == null) {
      return;
    }

    LinkedHashMap<String, BaseField> listField = workflow.getFields();
    if (listField == null) {
      return;
    }
    for (BaseField baseField : listField.values()) {
      if (baseField instanceof UserField) {
        continue;
      }
      // Only keys that the workflow defines are kept, so record entries without a field definition
      // never become rows.
      if (treeMap.containsKey(baseField.getId())) {
        temp.put(baseField.getId(), treeMap.get(baseField.getId()));
      }
    }
    this.labels.clear();
    this.values.clear();
    for (Object key : temp.keySet()) {
      if (temp.get(key) == null) {
        continue;
      }
      String value = temp.get(key).toString();
      String label = "";
      // Gson reads JSON numbers as Double. Whole numbers are shown without a fraction, so 1.6E12
      // becomes "1600000000000" and 2.7 stays "2.7".
      if (temp.get(key) instanceof Double) {
        Double d = (Double) temp.get(key);
        if (d == Math.floor(d) && !Double.isInfinite(d)) {
          value = Long.toString(d.longValue());
        } else {
          value = BigDecimal.valueOf(d).toPlainString();
        }
      }
      // The field is looked up again for each key to get its label and type. An unknown field
      // gives an empty label and a null type, which falls to the default branch.
      BaseField baseField = WorkflowManager.Companion.getInstance()
          .getBaseFieldByWorkflowIdAndFieldId(this.workflowId, (String) key);
      if (baseField != null) {
        label = baseField.getName();
      }
      String fieldType = "";
      if (baseField != null) {
        fieldType = baseField.getType();
      }
      if (TextUtils.equals(key.toString(), "cc")) {
        continue;
      }
      if (TextUtils.equals(fieldType, "attachment")) {
        continue;
      }
      // A switch on a null String throws NullPointerException, so a field without a type is mapped
      // to the empty string first.
      if (fieldType == null) {
        fieldType = "";
      }

      switch (fieldType) {
        case "department":
          // The value is an organization id. It is replaced by that organization's department
          // name, or by an empty string if the id is unknown.
          OrganizationBean organizationBean = EnterpriseManager.getInstance().getOrganizationById(value);
          if (organizationBean != null) {
            value = organizationBean.mDepartment;
          } else {
            value = "";
          }
          break;
        case "user":
          value = this.getNickNameByAccount(value);
          break;
        case "datetime":
          // Relies on the Double handling above, which turns a whole-number timestamp into digits
          // that parseLong accepts. A value with a fraction, such as "2.7", makes parseLong throw
          // NumberFormatException.
          value = TimeUtils.getDate(Long.parseLong(value), ResourceUtils.getString(context, StringResourceIds.yyyy_mm_dd_hh_mm));
          break;
        default:
          break;
      }

      // An unknown field still produces a row, labelled just ": ".
      this.labels.add(label + ": ");
      this.values.add(value);
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ApprovalDetailViewHolder(inflater.inflate(LayoutResourceIds.item_approval_in_details, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ApprovalDetailViewHolder holder1 = (ApprovalDetailViewHolder) holder;
    holder1.keyView.setText((CharSequence) this.labels.get(position));
    holder1.valueView.setText((CharSequence) this.values.get(position));
    // The tag is the whole label list, not this row's label.
    holder1.itemView.setTag(this.labels);
  }

  @Override
  public int getItemCount() {
    return this.labels.size();
  }

  /**
   * Rebuilds the rows from treeMap. A null map is logged and ignored, which leaves the current
   * rows. Nothing here notifies the RecyclerView of the change.
   */
  public void refreshData(LinkedTreeMap treeMap) {
    if (treeMap == null) {
      Log.w("ApprovalListDetailsAdapter", "ApprovalDetails is null cancel update");
      return;
    }
    if (this.approvalDetails == null) {
      this.approvalDetails = treeMap;
    } else if (this.approvalDetails != treeMap) {
      this.approvalDetails.clear();
      this.approvalDetails = treeMap;
    }
    buildDisplayItems(treeMap);
  }

  public static class ApprovalDetailViewHolder extends RecyclerView.ViewHolder {
    View itemView;
    TextView keyView, valueView;

    ApprovalDetailViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      keyView = (TextView) itemView.findViewById(ResourceIds.tv_approval_key);
      valueView = (TextView) itemView.findViewById(ResourceIds.tv_approval_value);
    }
  }
}
