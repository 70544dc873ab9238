package app.smack;

/**
 * After construction the prompt is always non-empty. The default text is either null (one-argument
 * constructor) or non-empty.
 */
public class TextInputCallback implements IQMarker, java.io.Serializable {
	/**
	 * @serial The default text to display to the user.
	 */
	private String defaultText;

	/**
	 * @serial The prompt used to ask the text.
	 */
	private String prompt;

	/**
	 * @serial The text to request.
	 */
	private String text;

	/**
	 * @serial The serial version ID.
	 */
	private static final long serialVersionUID = -8064222478852811804L;

	/**
	 * Empty strings are rejected as well as null. To have no default text, use the one-argument
	 * constructor.
	 */
	private void setDefaultText(String defaultText) {
		if ((defaultText == null) || (defaultText.length() == 0)) {
			throw new IllegalArgumentException("auth.15");
		}

		this.defaultText = defaultText;
	}

	private void setPrompt(String prompt) {
		if ((prompt == null) || (prompt.length() == 0)) {
			throw new IllegalArgumentException("auth.14");
		}

		this.prompt = prompt;
	}

	public String getDefaultText() {
		return this.defaultText;
	}

	public String getPrompt() {
		return this.prompt;
	}

	public String getText() {
		return this.text;
	}

	/**
	 * No checks here: null and empty text are both stored as given.
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * Construct a {@code TextInputCallback} with a prompt and default text.
	 *
	 * @param prompt
	 *            to ask for the text.
	 * @param defaultText
	 *            to display with the prompt.
	 * @exception IllegalArgumentException
	 *                if {@code prompt} or {@code defaultText} is null or has a length of 0.
	 */
	public TextInputCallback(String prompt, String defaultText) {
		// The prompt is validated first, so an invalid prompt is reported even when the default
		// text is also invalid.
		setPrompt(prompt);
		setDefaultText(defaultText);
	}
	
	/**
	 * Construct a {@code TextInputCallback} with a prompt.
	 * 
	 * @param prompt
	 *            the text to ask for.
	 *  
	 * @exception IllegalArgumentException
	 *                if {@code prompt} is null or has a length of 0.
	 */
	public TextInputCallback(String prompt) {
		setPrompt(prompt);
	}

}
