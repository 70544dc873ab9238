/*
 * Carries the chosen OrganizationBean to listeners in one final field that the constructor sets.
 */
package app.event;

import ak.im.module.OrganizationBean;

/**
 * A department was chosen.
 */
public class ChooseDepartmentEvent {
    public final OrganizationBean organization;

    public ChooseDepartmentEvent(OrganizationBean organization) {
        this.organization = organization;
    }
}
