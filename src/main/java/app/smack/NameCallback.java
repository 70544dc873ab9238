package app.smack;

/**
 * Holds a prompt, an optional default name and the name a handler fills in. After construction the
 * prompt is never null or empty.
 */
public class NameCallback implements IQMarker, java.io.Serializable {
  /**
   * @serial Used for the default name.
   */
  private String defaultName;

  /**
   * @serial The prompt for requesting the name.
   */
  private String prompt;

  /**
   * @serial The name to request.
   */
  private String name;

  /**
   * @serial The serial version ID.
   */
  private static final long serialVersionUID = 3770938795909392253L;

  /**
   * Rejects null and empty strings, so a default name, when set, always has at least one
   * character.
   */
  private void setDefaultName(String defaultName) {
    if ((defaultName == null) || (defaultName.length() == 0)) {
        throw new IllegalArgumentException("auth.1E");
    }

      this.defaultName = defaultName;
  }

  private void setPrompt(String prompt) {
    if ((prompt == null) || (prompt.length() == 0)) {
        throw new IllegalArgumentException("auth.14");
    }
    this.prompt = prompt;
  }

  public String getDefaultName() {
    return this.defaultName;
  }

  public String getName() {
    return this.name;
  }

  public String getPrompt() {
    return this.prompt;
  }

  /**
   * Accepts any value, including null and empty; unlike prompt and default name it is not checked.
   */
  public void setName(String name) {
    this.name = name;
  }
  
/**
 * Construct a {@code NameCallback} with a prompt.
 *
 * @param prompt
 *            to ask for the name.
 * @exception IllegalArgumentException
 *                if {@code prompt} is null or has a length of 0.
 */
public NameCallback(String prompt) {
    setPrompt(prompt);
}
  
/**
 * Construct a {@code NameCallback} with a prompt and default name.
 * 
 * @param prompt
 *            to ask for the name.
 * @param defaultName
 *            to be used as the default name to be displayed with the prompt.
 * @exception IllegalArgumentException
 *                if {@code prompt} or {@code defaultName} is null or has a length of 0.
 */
public NameCallback(String prompt, String defaultName) {
    // The prompt is checked first, so a bad prompt throws before the default name is looked at.
    setPrompt(prompt);
    setDefaultName(defaultName);
}  
  
}
