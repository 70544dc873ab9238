/*
 * Immutable boolean, fixed at construction and returned by getSupport.
 */
package app.event;

public class SupportFlag {
    private final boolean support;
    public SupportFlag(boolean support){
        this.support = support;
    }
    public final boolean getSupport(){return support;}
}
