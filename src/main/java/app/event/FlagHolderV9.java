/*
 * Wraps one boolean in a public field that callers may change.
 */
package app.event;

public class FlagHolderV9 {
    public boolean flag;

    public FlagHolderV9(boolean en){
        this.flag = en;
    }
}
