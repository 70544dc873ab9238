package app.smack;

/**
 * Offers the handler the realms the server listed when there are several; a handler that does not
 * answer leaves the default choice.
 */
public class RealmChoiceCallback implements IQMarker, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final String[] choices;
    private final int defaultChoice;

    public RealmChoiceCallback(String[] choices, int defaultChoice) {
        if (choices == null || choices.length == 0 || defaultChoice < 0 || defaultChoice >= choices.length) {
            throw new IllegalArgumentException("no realm to choose");
        }
        this.choices = choices.clone();
        this.defaultChoice = defaultChoice;
    }

    public String[] getChoices() {
        return choices.clone();
    }

    public int getDefaultChoice() {
        return defaultChoice;
    }
}
