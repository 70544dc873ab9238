/*
 * Turns on the public privacy switch through a server call that takes a password, and tells the
 * view whether it worked. openPrivatePrivacySwitch runs setPublicSwitchOnServer on io and gets the
 * result string back on main, where "success" switches the view, an empty string shows a generic
 * error and any other text is shown as is. Only one request's observer is kept, and a new request
 * or destroy disposes it.
 */
package app.presenter.impl;

import app.attach.HintDialogView;
import app.contract.PrivacyPresenter;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.UserManager;
import im.utils.Log;
import im.utils.StringUtils;

import android.text.TextUtils;

import rx.RxObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PrivacySwitchPresenter implements PrivacyPresenter {
    private HintDialogView view;
    private RxObserver<String> observer;

    public PrivacySwitchPresenter(HintDialogView view){
        this.view = view;
    }

    @Override
    public void openPrivatePrivacySwitch(String pass) {
        // Disposes any earlier request so only this one's result reaches the view.
        unSubscriber();
        observer = new RxObserver<String>() {
            @Override
            public void onError(Throwable t) {
                Log.w("IAddressBookActivityPresenterImpl", String.valueOf(t));
                view.showToastMessage(StringUtils.getStrByResId(StringResourceIds.unknow_error_open_failed));
            }

            @Override
            public void onNext(String result) {
                if ("success".equals(result)) {
                    view.switchView();
                } else {
                    if (TextUtils.isEmpty(result))
                        view.showToastMessage(StringUtils.getStrByResId(StringResourceIds.unknow_error_open_failed));
                    else
                        view.showToastMessage(result);
                }

            }

            @Override
            public void onComplete() {
            }
        };
        Observable.create((ObservableEmitter<String> e) -> setPublicSwitchOnServer(pass, e))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    @Override
    public void destroy() {
        // Closes the hint dialog, then stops any pending request.
        view.dimissHintDialog();
        unSubscriber();
    }

    @Override
    public void unSubscriber() {
        if (observer != null && !observer.isDisposed()) {
            observer.dispose();
        }
    }

    private static void setPublicSwitchOnServer(String pass, ObservableEmitter<String> e) {
        // 开关已经开启时就不需要设置服务器了
        if (AppConfigManager.getInstance().getPublicSwitch()) {
            e.onNext("success");
            e.onComplete();
            return;
        }
        // 首先设置开关标志
        AppConfigManager.getInstance().setPublicSwitch(true);
        // The local flag stays true only when the server answers "success", which also records the
        // privacy switch; any other answer turns the flag back off before the result is emitted.
        String result = UserManager.getInstance().setMyPropertiesToServer(pass);
        if ("success".equals(result))
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(true, "public_switch");
        else
            AppConfigManager.getInstance().setPublicSwitch(false); // 设置失败就把标志修改了
        e.onNext(result);
        e.onComplete();
    }
}
