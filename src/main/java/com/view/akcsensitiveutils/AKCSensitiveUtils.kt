package com.view.akcsensitiveutils

class AKCSensitiveUtils {

    //是否可用
    var canUse = false

    companion object{
        /**
         * Loading happens when the companion object is first initialised, so the native library is
         * present before any external method runs.
         */
        init {
            System.loadLibrary("akcsensitiveutils")
        }
        /**
         * Kotlin lazy is synchronized by default, so only one instance is created even with
         * concurrent first access.
         */
        private val lazyInstance = lazy { Holder.INSTANCE }
        val instance: AKCSensitiveUtils get() = lazyInstance.value
    }

    private object Holder {
        val INSTANCE = AKCSensitiveUtils()
    }

    /**
     * 重置
     */
    fun reset(){
        // canUse drops to false before the native store is cleared.
        canUse = false
        clear()
    }

    /**
     * 设值存储路径/关键词/等级/分割符
     * @param path 目录路径
     * @param list 关键字
     * @param level 关键字的等级
     * @param separator 关键字分割符
     */
    external fun configSensitiveWords(path:String,list:String,level:Int,separator:String)

    /**
     * 根据文本过滤关键字
     *
     * @param text  输入的文本
     */
    external fun sensitiveMatch(text:String):String

    /**
     * 清除
     */
    external fun clear()
}
