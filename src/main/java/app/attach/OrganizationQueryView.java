/*
 * Contract for an organisation lookup screen bound through AutoDispose on the main thread. A query
 * ends in either refreshViewAfterQuerySuccess with an OrganizationBean list or
 * refreshViewAfterQueryFailed, and finishActivity closes the screen.
 */
package app.attach;

import ak.im.module.OrganizationBean;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.AutoDisposeBindable;

import androidx.annotation.MainThread;

import java.util.ArrayList;

import com.uber.autodispose.AutoDisposeConverter;

import org.jetbrains.annotations.NotNull;

public interface OrganizationQueryView extends AutoDisposeBindable {

    @Override
    @MainThread
    @NotNull
    <X> AutoDisposeConverter<X> bindAutoDispose();

    void finishActivity();

    void refreshViewAfterQuerySuccess(ArrayList<OrganizationBean> result);

    void refreshViewAfterQueryFailed();

    IBaseActivity getIBaseActivity();
}
