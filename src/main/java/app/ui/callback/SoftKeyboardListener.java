/*
 * Callback interface that is told when the soft keyboard opens or closes.
 */
package app.ui.callback;

public interface SoftKeyboardListener
{
	/**
	 * 软键盘打开了
	 */
	void softKeyboardOpen();

	/**
	 * 软键盘关闭了
	 */
	void softKeyboardClose();


}
