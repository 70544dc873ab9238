/*
 * Looks up apply records by phone number and 18-character ID number. Input is validated first, and
 * each call builds a fresh Retrofit client for the configured app server with the current access
 * token. Results or failures are passed to the view on the main thread, and destroy drops the view
 * so later callbacks are ignored.
 */
package app.presenter.impl;

import app.im.StringResourceIds;
import ak.im.module.ApplyItem;
import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.utils.HttpURLTools;
import ak.retrofit.QueryApplyService;

import android.text.TextUtils;

import rx.RxObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import app.attach.ApplyListView;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import app.contract.ApplyInfoPresenter;

public class QueryApplyPresenterImpl implements ApplyInfoPresenter {
    private ApplyListView view;

    public QueryApplyPresenterImpl(ApplyListView view) {
        this.view = view;
        view.initView();
    }

    @Override
    public void destroy() {
        view = null;
    }

    @Override
    public void queryApplyInfo(String phone, String idCardNo) {
        if (TextUtils.isEmpty(phone)) {
            view.getIBaseActivity().showToast(StringResourceIds.phone_should_not_be_null);
            return;
        }
        // idCardNo must not be null. Values longer than 18 characters pass this check but fail the
        // whole-string regex below.
        if (idCardNo.length() < 18) {
            view.getIBaseActivity().showToast(StringResourceIds.illegal_id_no_len);
            return;
        }
        // Requires 17 digits followed by a digit or x/X.
        if (!idCardNo.matches("(\\d{17}[0-9xX])")) {
            view.getIBaseActivity().showToast(StringResourceIds.illegal_id_no);
            return;
        }
        view.getIBaseActivity().showPGDialog(StringResourceIds.querying_pls_wait);
        Server server = AppConfigManager.getInstance().getServer();
        StringBuilder baseUrl = new StringBuilder();
        baseUrl.append("https://")
                .append(server.getAppSrvHost())
                .append(":")
                .append(server.getAppSrvPort())
                .append("/")
        ;
        OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(baseUrl.toString(), AppConfigManager.getInstance().getAccessToken(), false).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.toString())
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        QueryApplyService service = retrofit.create(QueryApplyService.class);
        // Unwraps the response to its list of items before switching to the main thread.
        service.getApplyInfoList(phone, idCardNo)
                .map(list -> list.getApplyItems())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<ArrayList<ApplyItem>>() {

                    @Override
                    public void onComplete() {
                        // view is null after destroy, so late callbacks do nothing.
                        if (view == null) return;
                        view.getIBaseActivity().dismissPGDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        view.getIBaseActivity().dismissPGDialog();
                        e.printStackTrace();
                        view.refreshUIAfterQueryFailed();
                    }

                    @Override
                    public void onNext(ArrayList<ApplyItem> applyItems) {
                        if (view == null) return;
                        // The progress dialog is left open here; onComplete dismisses it.
                        view.refreshUIAfterQuerySuccess(applyItems);
                    }
                });
    }
}
