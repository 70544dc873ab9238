/*
 * Exposes a non-null IBaseActivity to code that needs the hosting activity.
 */
package app.attach;

import ak.im.ui.activity.IBaseActivity;

import org.jetbrains.annotations.NotNull;

public interface BaseActivityHolder {

    @NotNull IBaseActivity getIBaseActivity();
}
