/*
 * Holds a view and an observer field; destroy and unSubscriber dispose that observer only when it
 * is set and not yet disposed, and nothing here assigns it.
 */
package app.presenter.impl;

import rx.RxObserver;

import app.contract.SubscriptionPresenter;

import app.attach.SwitchableView;

public class UnsubscribePresenterImpl implements SubscriptionPresenter {
    private SwitchableView view;
    private RxObserver disposable;

    @Override
    public void destroy() {
        unSubscriber();
    }

    @Override
    public void unSubscriber() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public UnsubscribePresenterImpl(SwitchableView mView) {
        this.view = mView;
    }

}
