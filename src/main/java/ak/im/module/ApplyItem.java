package ak.im.module;

/**
 * One account application as the server lists it (read with Gson; field names are the JSON
 * keys): applicant, state, when it was made (milliseconds) and the reviewer's remark.
 */
public class ApplyItem {

    private String name;
    private String status;
    private long requestTimestamp;
    private String suggest;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public String getSuggest() {
        return suggest;
    }
}
