package com.view.universalping

class UniversalPing {
    companion object{
        /**
         * The library loads with the companion object, before instance can return the singleton
         * for XmppPing.
         */
        init {
            System.loadLibrary("universalping")
        }
        private val lazyInstance = lazy { Holder.INSTANCE }
        val instance: UniversalPing get() = lazyInstance.value
    }

    private object Holder {
        val INSTANCE = UniversalPing()
    }

    /**
     * ping响应
     * @param server ip地址
     * @param account 帐号
     * @param timeout 超时时间 eg 500...
     */
    external fun XmppPing(server:String,account:String,timeout:Int):Double
}
