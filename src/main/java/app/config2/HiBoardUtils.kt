/*
 * Reports whether the package named by AppConstants.jingxinPackage is installed, queried through
 * the held application context's package manager.
 */
package app.config2

import app.im.AppContextHolder
import im.utils.AkeyChatUtils

abstract class HiBoardUtils {
    companion object {
        @JvmStatic
        fun hiBoardInstalled(): Boolean {
            return AkeyChatUtils.isPackageInstalled(AppConstants.jingxinPackage,
                    AppContextHolder.get().getPackageManager())
        }
    }
}
