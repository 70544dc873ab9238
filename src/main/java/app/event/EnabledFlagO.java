/*
 * Immutable holder of one boolean, fixed at construction and returned by getB.
 */
package app.event;

public final class EnabledFlagO {
    private final boolean enabled;
    public EnabledFlagO(boolean en){
        this.enabled = en;
    }
    public final boolean getB(){return enabled;}
}
