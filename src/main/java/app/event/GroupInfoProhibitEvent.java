/*
 * Immutable boolean, fixed at construction and read back through getProhibit.
 */
package app.event;

public class GroupInfoProhibitEvent {
    private final boolean prohibit;
    public GroupInfoProhibitEvent(boolean prohibit){
        this.prohibit = prohibit;
    }
    public final boolean getProhibit(){return prohibit;}
}
