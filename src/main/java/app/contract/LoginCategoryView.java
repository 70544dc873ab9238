/*
 * Extends LoginView, redeclaring its three methods with @Override, and adds choosing a login
 * category, getters for login type and key, and several ways to start a login.
 */
package app.contract;

import app.smack.LoginErrorCode;

public interface LoginCategoryView extends LoginView {
    @Override
    void checkLoginStatusAndHintIfNecessary();

    @Override
    void destroy();

    @Override
    boolean handleLoginResult(LoginErrorCode loginErrorCode);

    int getLoginCategory();

    void selectLoginCategory(int category);

    String getLoginType();

    String getLoginKey();

    /**
     * The three startLogin overloads add, in turn, an authType int and a useChinaNode flag to the
     * account string.
     */
    void startLogin(String account);

    void startLogin(String account, int authType);

    void startLogin(String account, int authType, boolean useChinaNode);

    void onlySetLoginCategory(int loginCategory);
}
