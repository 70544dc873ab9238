/*
 * Mutable boolean holder; flag is public, so any code can change it after construction.
 */
package app.event;

public class BoolHolder {
    public boolean flag;
    public BoolHolder(boolean en){
        this.flag = en;
    }

}
