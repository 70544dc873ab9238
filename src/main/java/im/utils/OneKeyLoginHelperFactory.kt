/*
 * Creates the LoginProvider for the launcher activity, always a OneKeyLoginHelper.
 */
package im.utils

import ak.im.ui.activity.AKeyLauncherActivity

object OneKeyLoginHelperFactory {

    @JvmStatic fun create(activity: AKeyLauncherActivity): LoginProvider = OneKeyLoginHelper(activity)
}
