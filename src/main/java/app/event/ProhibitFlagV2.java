package app.event;

/**
 * Open to subclassing, but the field and its getter are final.
 */
public class ProhibitFlagV2 {
    private final boolean prohibit;
    public ProhibitFlagV2(boolean prohibit){
        this.prohibit = prohibit;
    }
    public final boolean getProhibit(){return prohibit;}
}
