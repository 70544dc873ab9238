/*
 * View callbacks for a DLP access screen: refresh the selected users, and render show or config
 * mode as full access or limited users.
 */
package ak.im.modules.dlp;

import ak.im.module.User;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DLPAccessView {

    void refreshSelectedUser(@NotNull List<? extends User> userList);

    void handleShowModeFullAccess();

    void handleShowModeLimitUser();

    void handleConfigModeFullAccess();

    void handleConfigModeLimitUser();
}
