package app.attach;

import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;

import android.app.Activity;

import dispose.AutoDisposable;

import kotlin.Pair;

public interface BaseUserView {

    User getmUser();

    IBaseActivity getIBase();

    <X> AutoDisposable bind();

    Activity getActivity();

    void refreshUserOnlineByPair(boolean oldOnline, Pair<Integer, String> pair);

}
