/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * Settings of an account: its SIP identity, registration and video settings.
 */
package org.pjsip.pjsua2;

public class AccountConfig {

    private String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountVideoConfig videoConfig = new AccountVideoConfig();

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public String getIdUri() {
        return idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountVideoConfig getVideoConfig() {
        return videoConfig;
    }
}
