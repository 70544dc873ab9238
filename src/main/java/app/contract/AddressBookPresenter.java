/*
 * Declares what a view can call to search and page through an address book of organizations and
 * users, and to keep a user selection. Query and load calls take a filter flag, and the selection
 * is exposed both as a list of objects and as a list of jid strings.
 */
package app.contract;

import ak.im.module.OrganizationBean;
import ak.im.module.User;

import java.util.ArrayList;
import java.util.List;

public interface AddressBookPresenter {
    void queryAddressBook(String word, boolean isFilter);
    void loadAddressPage(int tag, boolean isFilter, boolean isLocalLoad);
    void handleItemClickWhenDisplayMode(int position);
    long getTotalUserCount();
    int getChildUserCount(int index, OrganizationBean organization);
    int getNoOrgUserCount();
    int getOrgPosition(OrganizationBean ob);
    void loadNextPage(long departmentId, int totalPage);
    void queryDepartment(long departmentId, boolean isFilter);
    int indexOfUser(User user);
    List<Object> getSelectedUser();
    void removeSelectedUser(User user);
    ArrayList<String> getSelectedUserJidList();
    void handleSelectedItemClick(int index);
    void handleUserClickWhenSelectMode(User user);
    void handleItemClickWhenSelectMode(int index);
    void cancelQuery();
    void destroy();
}
