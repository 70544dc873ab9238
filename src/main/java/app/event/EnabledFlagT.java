/*
 * Immutable boolean wrapper, set once in the constructor and returned by getB.
 */
package app.event;

public final class EnabledFlagT {
    private final boolean enabled;
    public EnabledFlagT(boolean en){
        this.enabled = en;
    }
    public final boolean getB(){return enabled;}
}
