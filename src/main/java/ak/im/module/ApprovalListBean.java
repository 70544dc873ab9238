package ak.im.module;

import api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Server answer with one page of approval workflows and the total count (read with Gson; field
 * names are the JSON keys). Each workflow's form data is read as a generic map.
 */
public class ApprovalListBean extends ApiResponse {

    private int count;
    private List<WorkflowlistBean> workflowlist = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public List<WorkflowlistBean> getWorkflowlist() {
        return workflowlist;
    }

    /**
     * One workflow in the list: its ids, author, state, form data and last update time.
     */
    public static class WorkflowlistBean<T> {
        private String workflowid;
        private String workflowdefineid;
        private String author;
        private String status;
        private String updateTime;
        private T data;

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

        public String getUpdateTime() {
            return updateTime;
        }

        public T getData() {
            return data;
        }
    }
}
