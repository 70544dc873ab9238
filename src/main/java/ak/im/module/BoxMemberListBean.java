package ak.im.module;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the box member management API (read with Gson; field names are the JSON keys).
 * A list request fills totalCount and user_list; a refused add names the input at fault in
 * errorfield.
 */
public class BoxMemberListBean {

    private int return_code = -1;
    private String description;
    private String errorfield;
    @SerializedName(value = "total_count", alternate = {"totalCount"})
    private int totalCount;
    private List<BoxTalkMember> user_list;

    public int getReturn_code() {
        return return_code;
    }

    public String getDescription() {
        return description;
    }

    public String getErrorfield() {
        return errorfield;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /** The members of the requested page; empty when the reply held none. */
    public List<BoxTalkMember> getUser_list() {
        return user_list == null ? new ArrayList<>() : user_list;
    }
}
