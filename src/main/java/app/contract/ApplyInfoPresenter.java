/*
 * Declares a lookup of apply information by code and organization code, plus teardown.
 */
package app.contract;

public interface ApplyInfoPresenter {
    void queryApplyInfo(String code,String orgCode);
    void destroy();
}
