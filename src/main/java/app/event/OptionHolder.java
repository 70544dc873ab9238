/*
 * Pairs an int option with a boolean state; both are private but replaceable through setters after
 * construction.
 */
package app.event;

public class OptionHolder {

    /**
     * Any int is accepted here; no range is enforced by the constructor or setmOption.
     */
    private int option;

    private boolean optionState;

    public int getmOption() {
        return option;
    }

    public boolean ismOptionState() {
        return optionState;
    }

    public void setmOption(int option) {
        this.option = option;
    }

    public void setmOptionState(boolean optionState) {
        this.optionState = optionState;
    }

    public OptionHolder(int option, boolean optionState) {
        this.option = option;
        this.optionState = optionState;
    }
}
