/*
 * Holds one boolean that cannot change after construction; getB reads it back.
 */
package app.event;

public final class EnabledFlagR {
    private final boolean enabled;
    public EnabledFlagR(boolean en){
        this.enabled = en;
    }
    public final boolean getB(){return enabled;}
}
