package app.event;

/**
 * Asks for a login of the given type (for example "auto_login_after_sign_up"); registration
 * screens close when it is posted.
 */
public class LoginType {
    public final String type;

    public LoginType(String type) {
        this.type = type;
    }

    /**
     * True for the login types that run without the user typing credentials.
     */
    public static boolean isAutoLogin(String type) {
        return "normal_auto_login".equals(type) || "auto_login_after_sign_up".equals(type);
    }
}
