/*
 * Part of the AndroidAutoSize stand-in (me.jessyan.autosize.unit): which units the adaptation
 * changes.
 */
package me.jessyan.autosize.unit;

public class UnitsManager {

    private boolean supportSP = true;

    /** false leaves sp (text sizes) at the system scale while dp is adapted. */
    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }

    public boolean isSupportSP() {
        return supportSP;
    }
}
