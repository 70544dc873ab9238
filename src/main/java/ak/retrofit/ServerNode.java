/*
 * Gson-mapped pair of a node id and an integer mark, read and written as the JSON fields "nodeId"
 * and "mark".
 */
package ak.retrofit;

import com.google.gson.annotations.SerializedName;

public class ServerNode {
    @SerializedName("nodeId")
    private String nodeId;
    @SerializedName("mark")
    private int mark;

    public ServerNode(String id, int mark) {
        this.nodeId = id;
        this.mark = mark;
    }

    public int getMark() {
        return mark;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}
