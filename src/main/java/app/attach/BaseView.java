package app.attach;

/**
 * A screen that takes an identity card number and shows short messages.
 */
public interface BaseView {

    String getIDNO();

    void showToastView(String toastText);
}
