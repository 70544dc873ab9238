/*
 * Contract that supplies a workflow id, operation, reason and next operator, switches between
 * reject and agree layouts, and closes the page.
 */
package app.attach;

import ak.im.ui.activity.IBaseActivity;

import org.jetbrains.annotations.NotNull;

public interface WorkflowOperateView {
    @NotNull IBaseActivity getIBaseActivity();

    void showRejectLayout();

    void showAgreeLayout();

    @NotNull String getWorkFlowId();

    @NotNull String getOperate();

    @NotNull
    String getReason();

    @NotNull
    String getNextoperator();

    void closePage();
}
