/*
 * The base login contract: a status check, teardown, and a boolean-returning handler for a
 * LoginErrorCode.
 */
package app.contract;

import app.smack.LoginErrorCode;

public interface LoginView {
    void checkLoginStatusAndHintIfNecessary();

    void destroy();

    boolean handleLoginResult(LoginErrorCode loginErrorCode);

}
