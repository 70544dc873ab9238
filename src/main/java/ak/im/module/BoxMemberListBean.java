package ak.im.module;

/**
 * Reply of the box member management API (read with Gson; field names are the JSON keys).
 */
public class BoxMemberListBean {

    private int return_code = -1;
    private String description;

    public int getReturn_code() {
        return return_code;
    }

    public String getDescription() {
        return description;
    }
}
