/*
 * Pairs an int count with a boolean flag, both public and mutable.
 */
package app.event;

public class CountFlag {
    public int count;
    public boolean flag;
    public CountFlag(int count, boolean flag){
        this.count = count;
        this.flag = flag;
    }


}
