/*
 * Declares the operations an implementer supplies: set up an initial list of workflow entries,
 * append more, set an int load status, refresh, and return its IBaseActivity.
 */
package app.im.ui.view;

import ak.im.module.ApprovalListBean;
import ak.im.ui.activity.IBaseActivity;

import java.util.List;

public interface ApprovalListView {
  void initAdapter(List<ApprovalListBean.WorkflowlistBean> list);

  void setLoadStatus(int more);

  void addData(List<ApprovalListBean.WorkflowlistBean> list);

  void notifyDataSetChanged();

  IBaseActivity getIBaseActivity();
}
