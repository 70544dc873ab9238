package ak.im.module;

/**
 * One organisation entry of a user: the department id and the duty held there. Stored as JSON
 * (Gson) in the user tables, so the field names are the stored keys.
 */
public class OrgDepBean {

    private long id;
    private String duty;

    public OrgDepBean(long id, String duty) {
        this.id = id;
        this.duty = duty;
    }

    public long getId() {
        return id;
    }

    public String getDuty() {
        return duty;
    }
}
