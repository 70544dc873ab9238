/*
 * Stand-in for the ISI secure SD-card SDK (com.ISI.ISISD), a native device SDK that no registry
 * serves. This build has no card reader driver, so no card is ever found: enumeration and serial
 * number give null. The root path is accepted (it only names where the SDK keeps its data file).
 */
package com.ISI.ISISD;

public final class SDCObj {

    private static final SDCObj INSTANCE = new SDCObj();

    private SDCObj() {
    }

    public static SDCObj getInstance() {
        return INSTANCE;
    }

    /** The cards found; null, as none can be found here. */
    public String enumDev() {
        return null;
    }

    /** The card's serial number; null without a card. */
    public byte[] getDeviceSN() {
        return null;
    }

    /** Sets where the SDK keeps its data file; succeeds, as nothing is written until a card is used. */
    public boolean setRootPath(byte[] rootPath, byte[] dataPath, byte[] fileName) {
        return true;
    }
}
