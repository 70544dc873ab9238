/*
 * Contract for a user screen: it exposes the user, activity handles and an AutoDispose converter,
 * and receives online-state changes along with the previous flag.
 */
package app.attach;

import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;

import android.app.Activity;

import com.uber.autodispose.AutoDisposeConverter;

import kotlin.Pair;

public interface BaseUserView {

    User getmUser();

    IBaseActivity getIBase();

    <X> AutoDisposeConverter<X> bind();

    Activity getActivity();

    void refreshUserOnlineByPair(boolean oldOnline, Pair<Integer, String> pair);

}
