/*
 * Declares organization browsing: queryOrgs returns an ArrayList of OrganizationBean for a given
 * bean, with a current-org getter, two back handlers and teardown.
 */
package app.contract;

import ak.im.module.OrganizationBean;

import java.util.ArrayList;

public interface OrgSelector {
    ArrayList<OrganizationBean> queryOrgs(OrganizationBean orgBean);

    OrganizationBean getCurrentOrg();

    void handleOrgBack();

    void handleBack();

    void destroy();
}
