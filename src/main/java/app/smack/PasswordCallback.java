package app.smack;

import java.util.Arrays;

public class PasswordCallback implements IQMarker, java.io.Serializable {
	/**
	 * @serial The prompt used to ask the password.
	 */
	private String prompt;
	/**
	 * @serial Tells whether the password should be displayed as it is input.
	 */
	boolean echoOn;

	/**
	 * @serial The password.
	 */
	private char[] password;

	/**
	 * @serial The serial version ID.
	 */
	private static final long serialVersionUID = 2267422647454909926L;

	private void setPrompt(String prompt) {
		if ((prompt == null) || (prompt.length() == 0)) {
			throw new IllegalArgumentException("auth.14");
		}
		this.prompt = prompt;
	}

	/**
	 * Zeroes the stored characters in place. The array keeps its length, so a later getPassword
	 * returns that many '\000' chars, not null.
	 */
	public void clearPassword() {
		if (this.password != null) {
			Arrays.fill(this.password, '\000');
		}
	}

	/**
	 * Returns a fresh copy on every call, so a caller may wipe its copy without touching the
	 * stored one. A null password stays null.
	 */
	public char[] getPassword() {
		if (this.password != null) {
			char[] tmp = new char[this.password.length];
			System.arraycopy(this.password, 0, tmp, 0, tmp.length);
			return tmp;
		}
		return null;
	}

	public String getPrompt() {
		return this.prompt;
	}

	public boolean isEchoOn() {
		return this.echoOn;
	}

	/**
	 * Stores a copy, so later changes to the caller's array do not reach this callback.
	 */
	public void setPassword(char[] password) {
		if (password == null) {
			this.password = password;
		} else {
			this.password = new char[password.length];
			System.arraycopy(password, 0, this.password, 0, this.password.length);
		}
	}

	/**
	 * Construct a {@code PasswordCallback} with a prompt and the echo mode.
	 * 
	 * @param prompt
	 *            to be used to ask the password.
	 * @param echoOn
	 *            specifies whether to display the password while the user types.
	 * @exception IllegalArgumentException
	 *                if {@code prompt} is null or has a length of 0.
	 */
	public PasswordCallback(String prompt, boolean echoOn) {
		setPrompt(prompt);
		this.echoOn = echoOn;
	}

}
