/*
 * Immutable boolean carrier: getAllow returns exactly the value given to the constructor.
 */
package app.event;

public class AllowFlag {
    private final boolean allow;

    public AllowFlag(boolean en){
        this.allow = en;
    }

    public final boolean getAllow(){return allow;}
}
