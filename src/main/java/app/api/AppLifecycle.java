/*
 * Declares the app lifecycle operations: changing the password, entering the app, exiting it with
 * a cause, self-destruction, reporting whether it was destroyed, reading the current time, and
 * checking whether an Activity belongs to the app.
 */
package app.api;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AppLifecycle {
    boolean changeApp(@NotNull String oldPassword, @NotNull String newPassword);

    boolean appDestroyed();

    boolean enterApp();

    boolean selfDestruct();

    /**
     * 是否是APP的Activity
     */
    boolean inAppActivities(@Nullable Activity activity);

    long now();

    boolean exitApp(@NotNull String cause);
}
