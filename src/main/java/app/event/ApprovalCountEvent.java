package app.event;

/**
 * The number of pending approvals changed; the badge re-reads it.
 */
public class ApprovalCountEvent {
}
