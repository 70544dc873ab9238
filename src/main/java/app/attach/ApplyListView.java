/*
 * Callback contract for a screen listing ApplyItem records, with separate success and failure
 * refresh methods and show/hide methods for an operation view.
 */
package app.attach;

import ak.im.module.ApplyItem;
import ak.im.ui.activity.IBaseActivity;

import java.util.ArrayList;

public interface ApplyListView {

    void initView();

    void refreshUIAfterQuerySuccess(ArrayList<ApplyItem> result);

    String getPhone();

    String getID();

    IBaseActivity getIBaseActivity();

    void displayOperationView();

    void hideOperationView();

    void refreshUIAfterQueryFailed();
}
