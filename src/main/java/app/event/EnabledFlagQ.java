/*
 * Final, immutable boolean holder; getB returns the value passed to the constructor.
 */
package app.event;

public final class EnabledFlagQ {
    private final boolean enabled;
    public EnabledFlagQ(boolean en){
        this.enabled = en;
    }
    public final boolean getB(){return enabled;}
}
