/*
 * Observer for the pull-to-refresh organization query: success and error both stop the fragment's
 * refresh spinner, and success also calls loadContacts to post a contacts refresh.
 */
package ak.im.ui.activity;

import ak.im.module.OrganizationBean;

import rx.RxObserver;

import java.util.ArrayList;

class ContactsRefreshSubscriber extends RxObserver<ArrayList<OrganizationBean> >
{
    final  ContactOrgArchFragment fragment ;

    ContactsRefreshSubscriber(ContactOrgArchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        fragment.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onNext(ArrayList<OrganizationBean> value) {
        fragment.refreshLayout.setRefreshing(false);
        fragment.loadContacts("manual-refresh");
    }
    
}
