package app.event;

/**
 * The workflow with this id was approved or rejected, so approval lists drop it.
 */
public class RefreshApprovalStatusEvent {
    public final String workFlowId;

    public RefreshApprovalStatusEvent(String workFlowId) {
        this.workFlowId = workFlowId;
    }
}
