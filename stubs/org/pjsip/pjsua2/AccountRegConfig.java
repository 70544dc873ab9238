/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * Registration settings of an account.
 */
package org.pjsip.pjsua2;

public class AccountRegConfig {

    private boolean registerOnAdd = true;

    /** No registrar is reached here: the address is not kept. */
    public void setRegistrarUri(String registrarUri) {
    }

    /** Whether Account.create starts registering at once. */
    public void setRegisterOnAdd(boolean registerOnAdd) {
        this.registerOnAdd = registerOnAdd;
    }

    public boolean getRegisterOnAdd() {
        return registerOnAdd;
    }
}
