package app.event;

import ak.im.module.OrganizationBean;

/**
 * An organisation was chosen or edited; type tells which (TYPE_SELECT or TYPE_EDIT).
 */
public class OrgEvent {
    public final OrganizationBean organization;
    public final String duty;
    public int type;

    public OrgEvent(OrganizationBean organization, String duty) {
        this.organization = organization;
        this.duty = duty;
    }

    public static final int TYPE_SELECT = 1;
    public static final int TYPE_EDIT = 2;
}
