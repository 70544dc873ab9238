/*
 * Declares a single check that reports its result as a short code rather than a boolean.
 */
package app.contract;

public interface IdNoChecker {
    /**
     * 实名制判断
     */
    short checkIDNO();
}
