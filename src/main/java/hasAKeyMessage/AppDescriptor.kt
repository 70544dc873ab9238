package hasAKeyMessage

/**
 * Names the disguise (mask) app the messenger is shown as, such as "Calculator".
 */
class AppDescriptor(val name: String)
