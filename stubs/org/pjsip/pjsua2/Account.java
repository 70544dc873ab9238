/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * A SIP account: the app subclasses it for the callbacks.
 */
package org.pjsip.pjsua2;

public class Account {

    /** SIP status reported for a registration that cannot be sent (no transport here). */
    private static final int SC_SERVICE_UNAVAILABLE = 503;

    private boolean regIsActive;

    public Account() {
    }

    /** Adds the account to the library; it registers at once when its config asks for that. */
    public void create(AccountConfig cfg) throws Exception {
        if (cfg.getRegConfig().getRegisterOnAdd()) {
            setRegistration(true);
        }
    }

    /** An incoming call arrived. Never called here: nothing can call in. */
    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    /** An instant message arrived. Never called here: nothing can send one. */
    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    /** The registration state changed. */
    public void onRegState(OnRegStateParam prm) {
    }

    /** The account exists on the Java side; there is no native account that could be gone. */
    public boolean isValid() {
        return true;
    }

    public AccountInfo getInfo() {
        return new AccountInfo(regIsActive);
    }

    /**
     * Registering needs the SIP server, which cannot be reached here: the registration stays
     * inactive and onRegState reports 503. Unregistering just ends it.
     */
    public void setRegistration(boolean renew) {
        regIsActive = false;
        if (renew) {
            onRegState(new OnRegStateParam(SC_SERVICE_UNAVAILABLE, "Service Unavailable", 0));
        }
    }
}
