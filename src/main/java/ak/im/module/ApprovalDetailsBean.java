package ak.im.module;

import api.ApiResponse;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

/**
 * Server answer with the details of one approval workflow (read with Gson; field names are the
 * JSON keys).
 */
public class ApprovalDetailsBean extends ApiResponse {

    private WorkflowBean<LinkedTreeMap<String, Object>> workflow;

    public WorkflowBean<LinkedTreeMap<String, Object>> getWorkflow() {
        return workflow;
    }

    /**
     * One workflow: its ids, author, state, the form data and the record of each step. The title
     * is made locally for display.
     */
    public static class WorkflowBean<T> {
        private String workflowid;
        private String workflowdefineid;
        private String author;
        private String status;
        private T data;
        private List<OpRecordBean> opRecord;
        /** "serial" or "parallel". */
        private String approvetype;
        /** Version of the workflow; the server's permission answer carries the same number. */
        @com.google.gson.annotations.SerializedName("seqno")
        private int seqNo;
        private transient String approvalTitle;

        public String getWorkflowid() {
            return workflowid;
        }

        public String getWorkflowdefineid() {
            return workflowdefineid;
        }

        public String getAuthor() {
            return author;
        }

        public String getStatus() {
            return status;
        }

        public T getData() {
            return data;
        }

        public List<OpRecordBean> getOpRecord() {
            return opRecord;
        }

        public String getApproveType() {
            return approvetype;
        }

        public int getSeqNo() {
            return seqNo;
        }

        public String getApprovalTitle() {
            return approvalTitle;
        }

        public void setApprovalTitle(String approvalTitle) {
            this.approvalTitle = approvalTitle;
        }

        /**
         * One step: who acted, what they did and when (milliseconds as text), their reason and
         * signature, and who acts next.
         */
        public static class OpRecordBean {
            private String operator;
            private String nextoperator;
            private String operate;
            private String operatetime;
            private String operateContent;
            private String reason;
            private String signatureImgKey;

            public String getOperator() {
                return operator;
            }

            public void setOperator(String operator) {
                this.operator = operator;
            }

            public String getNextoperator() {
                return nextoperator;
            }

            public void setNextoperator(String nextoperator) {
                this.nextoperator = nextoperator;
            }

            public String getOperate() {
                return operate;
            }

            public void setOperate(String operate) {
                this.operate = operate;
            }

            public String getOperatetime() {
                return operatetime;
            }

            public void setOperatetime(String operatetime) {
                this.operatetime = operatetime;
            }

            public String getOperateContent() {
                return operateContent;
            }

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }

            public String getSignatureImgKey() {
                return signatureImgKey;
            }
        }
    }
}
