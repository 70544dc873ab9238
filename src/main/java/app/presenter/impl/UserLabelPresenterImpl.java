/*
 * Sends the user's label list to the server as a public-info update and reports the result through
 * the view. The constructor rejects a null view with AKStrException. updateLabel checks the
 * network, shows a progress dialog, and sends the serialized labels on an IO thread. It handles
 * the response on the main thread. Return code 0 stores the labels on the current user, posts a
 * UserHolder event, and calls handleUpdateSuccess. Another code toasts the server description or a
 * generic message, and an error calls handleUpdateFailed.
 */
package app.presenter.impl;

import app.im.StringResourceIds;
import im.sdk.manager.UserManager;
import im.utils.EventBusHelper;
import ak.im.module.AKStrException;
import ak.im.module.User;

import attach.UserLabelView;
import app.config.NetworkUtils;
import app.contract.LabelUpdater;
import app.event.UserHolder;

import rx.RxObserver;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class UserLabelPresenterImpl implements LabelUpdater {

    private UserLabelView view;

    public UserLabelPresenterImpl(UserLabelView view) {
        if (view == null)
            throw new AKStrException("null params");

        this.view = view;
    }

    @Override
    public void updateLabel(JSONArray jsonArray) {
        //判断网络是否可用
        if (!NetworkUtils.isNetWorkAvailable()) {
            // Without a network, the method only toasts. No dialog is shown and no request is
            // made.
            view.getIBase().showToast(StringResourceIds.check_connection);
            return;
        }

        //获取新的更改。
        Map map = new HashMap();
        JSONArray array = jsonArray;
        array = new com.alibaba.fastjson.JSONArray(array);

        view.getIBase().showPGDialog(StringResourceIds.waiting_pls);

        // The update map has one entry, the labels' JSON string under key 23.
        map.put(23, array.toJSONString());
        UserManager.getInstance().updateUserPublicInfoWithRX(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {

                    @Override
                    public void onNext(Object o) {
                        onNext((Akeychat.UserPublicSetResponse) o);
                    }

                    public void onNext(Akeychat.UserPublicSetResponse response) {
                        view.getIBase().dismissPGDialog();
                        // A null response only dismisses the dialog, with no toast or callback.
                        if (response != null) {
                            if (response.getResult().getReturnCode() == 0) {
                                User user = UserManager.getInstance().getUserMe();
                                // The user receives the jsonArray argument itself, not the wrapped
                                // copy that was serialized.
                                user.setLabelArray(jsonArray);
                                EventBusHelper.sendEvent(new UserHolder(user));

                                view.handleUpdateSuccess();
                            } else {
                                if (response.getResult().hasDescription())
                                    view.getIBase().showToast(response.getResult().getDescription());
                                else
                                    view.getIBase().showToast(StringResourceIds.modify_failed);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.getIBase().dismissPGDialog();
                        view.handleUpdateFailed(e);

                        // handleUpdateFailed runs before the toast, and the dialog was already
                        // dismissed above.
                        view.getIBase().showToast(StringResourceIds.modify_failed);
                    }

                    @Override
                    public void onComplete() {
                        // onComplete dismisses again, so the dialog closes even when onNext was
                        // never reached.
                        view.getIBase().dismissPGDialog();
                    }
                });

    }

}
