package ak.retrofit;

import ak.im.module.AKCDiscoverNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the node list request: a code (200 on success), a message, and the nodes.
 */
public class NodeInfoListResult {
    private int code;
    private String message;
    private List<AKCDiscoverNode> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** @return the nodes, empty when the answer had none */
    public List<AKCDiscoverNode> getData() {
        return data == null ? new ArrayList<>() : data;
    }
}
