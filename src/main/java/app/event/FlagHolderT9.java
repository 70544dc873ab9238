/*
 * Holds one public, mutable boolean set by the constructor.
 */
package app.event;

public class FlagHolderT9 {
    public boolean flag;

    public FlagHolderT9(boolean en){
        this.flag = en;
    }
}
