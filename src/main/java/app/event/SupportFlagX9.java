/*
 * Holds one boolean that cannot change after construction; getSupport reads it.
 */
package app.event;

public class SupportFlagX9 {
    private final boolean support;
    public SupportFlagX9(boolean support){
        this.support = support;
    }
    public final boolean getSupport(){return support;}
}
