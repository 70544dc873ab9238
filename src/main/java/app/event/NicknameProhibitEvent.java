/*
 * Immutable boolean, set once in the constructor and returned by getProhibit.
 */
package app.event;

public class NicknameProhibitEvent {
    private final boolean prohibit;
    public NicknameProhibitEvent(boolean prohibit){
        this.prohibit = prohibit;
    }
    public final boolean getProhibit(){return prohibit;}
}
