package flavor

/**
 * The flavour (product variant) this build is made for, and the settings that differ between
 * flavours. Screens ask isFlavor(name) for flavour-only behaviour and read the other settings
 * here instead of hard-coding them.
 */
object AppFlavor {
    /** Name of this build's flavour, as compared by isFlavor. */
    const val NAME = "enterprise"

    /** Whether the remote-destroy actions are hidden in this flavour. */
    private const val HIDE_REMOTE = false

    /** Whether unstable (burn) chats are left out of this flavour. */
    private const val NO_UNSTABLE_CHAT = false

    /** Login category preselected on the login screen (1 is the phone number). */
    private const val DEFAULT_LOGIN_CATEGORY = 1

    private const val PRIVACY_URL = "https://pub.downloads.example/privacy.html"
    private const val USER_AGREEMENT_URL = "https://pub.downloads.example/user-agreement.html"

    @JvmStatic
    fun isFlavor(name: String): Boolean = NAME == name

    @JvmStatic
    fun needHideRemote(): Boolean = HIDE_REMOTE

    @JvmStatic
    fun CantShowUnstable(): Boolean = NO_UNSTABLE_CHAT

    @JvmStatic
    fun getDefaultLoginCategory(): Int = DEFAULT_LOGIN_CATEGORY

    @JvmStatic
    fun getDefaultPrivacy(): String = PRIVACY_URL

    @JvmStatic
    fun getDefaultUserAgreement(): String = USER_AGREEMENT_URL
}
