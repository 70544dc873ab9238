/*
 * Callback run with an activity that may be null, as its Nullable parameter declares.
 */
package org.pjsip.pjsua2.app;

import ak.im.ui.activity.IBaseActivity;

import org.jetbrains.annotations.Nullable;

public interface ThreeTeeInitSuccess {
  void doSomething(@Nullable IBaseActivity activity);
}
