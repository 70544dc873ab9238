/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * Settings of an account: its SIP identity, registration and video settings.
 */
package org.pjsip.pjsua2;

public class AccountConfig {

    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountVideoConfig videoConfig = new AccountVideoConfig();

    /** No SIP identity is used here: the address is not kept. */
    public void setIdUri(String idUri) {
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountVideoConfig getVideoConfig() {
        return videoConfig;
    }
}
