package app.smack;

/**
 * Asks the handler for the realm of the SASL exchange; the default text is the realm the server
 * offered, if any.
 */
public class RealmCallback extends TextInputCallback {

    public RealmCallback(String prompt) {
        super(prompt);
    }

    public RealmCallback(String prompt, String defaultRealm) {
        super(prompt, defaultRealm);
    }
}
