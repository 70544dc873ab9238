package app.im.modules.redpacket

import redpacket.RedPackageThemeData

class RedPacketThemeManager private constructor() {

    var isSetPWd = 1

    companion object {

        private var instance: RedPacketThemeManager? = null

        @JvmStatic
        fun newInstance(): RedPacketThemeManager {
            // The instance is created on first call and reused afterwards.
            if (instance == null) {
                instance = RedPacketThemeManager()
            }
            return instance!!
        }

        /**
         * This list is shared by all callers. redPackageThemeList exposes it as a List;
         * RedPacketPresenter (by a cast to MutableList) and MessageListAdapter refill it in place.
         */
        private val themeList: MutableList<RedPackageThemeData> = arrayListOf<RedPackageThemeData>()

        @JvmStatic
        val redPackageThemeList: List<RedPackageThemeData>
            get() = themeList
    }

}
