/*
 * Declares login operations: environment check, starting login from a launcher activity, hiding
 * loading, quitting the page, parsing token JSON and release.
 */
package im.utils;

import ak.im.ui.activity.AKeyLauncherActivity;

import org.jetbrains.annotations.NotNull;

public interface LoginProvider {
    void checkEnvAvailable();

    void startLogin(@NotNull AKeyLauncherActivity activity);

    void hideLoginLoading();

    void quitLoginPage();

    @NotNull
    OneKeyLoginTokenResult parseTokenResult(@NotNull String json);

    void release();
}
