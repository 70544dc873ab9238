/*
 * Contract to show and dismiss a hint dialog, switch views and toast text.
 */
package app.attach;

public interface HintDialogView {

    void showHintDialog();

    void dimissHintDialog();

    void switchView();

    void showToastMessage(String message);
}
