/*
 * Part of the stand-in for the pjsua2 SIP binding (org.pjsip.pjsua2; SWIG classes over the native
 * PJSIP library), which no registry serves. This build has no SIP stack: nothing is sent or
 * received, and only state kept on the Java side is reported back.
 * The library instance: its life cycle, the threads known to it and its video device manager.
 */
package org.pjsip.pjsua2;

public class Endpoint {

    private final VidDevManager vidDevManager = new VidDevManager();
    private final ThreadLocal<String> registeredThread = new ThreadLocal<>();
    private boolean created;
    private boolean started;

    /** Creates the library; must come first. */
    public void libCreate() throws Exception {
        if (created) {
            throw new Exception("library already created");
        }
        created = true;
    }

    /** Starts the library after it was created. */
    public void libStart() throws Exception {
        if (!created) {
            throw new Exception("library not created");
        }
        started = true;
    }

    /** Tells the library about the calling thread, which pjsua2 calls need. */
    public void libRegisterThread(String name) throws Exception {
        if (!created) {
            throw new Exception("library not created");
        }
        registeredThread.set(name);
    }

    public boolean libIsThreadRegistered() {
        return registeredThread.get() != null;
    }

    public VidDevManager vidDevManager() {
        return vidDevManager;
    }
}
