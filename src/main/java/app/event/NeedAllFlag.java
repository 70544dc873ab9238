/*
 * Immutable boolean set at construction and read through getNeedAll.
 */
package app.event;

public final class NeedAllFlag {
    private final boolean needAll;

    public NeedAllFlag(boolean needAll){
        this.needAll = needAll;
    }

    public final boolean getNeedAll(){return needAll;}
}
