/*
 * Detects the device maker and ROM, reads the state of numbered permission items, and opens the
 * matching system settings screens, all through companion functions. getPhoneType maps brand and
 * manufacturer to a short lowercase name; getRom uses that name to choose which system property
 * getPropValue reads; getButtonValue uses both to decide how to query an item. goToOpen turns a
 * JSON description into a settings Intent, or passes a "rule" number to toSet, which opens fixed
 * settings pages or calls back. The companion holds no fields, so every detection is recomputed on
 * each call.
 */
package app.config

import app.im.StringResourceIds
import callback.Callback
import im.utils.ResourceUtils

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils

import androidx.core.app.NotificationManagerCompat

import com.alibaba.fastjson.JSON

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.util.Locale
import java.util.Properties

class DeviceHelper {
    companion object {
        /**
         * Returns true when the build display id contains "flyme" in any letter case. Below
         * Android O it first loads build.prop from the system root directory. From O on, or when
         * that file lacks the key, the value comes from calling SystemProperties.get by
         * reflection. Any failure along the way ends in false.
         */
        private fun isFlyme(): Boolean {
            val prop = Properties()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    val filename = File(Environment.getRootDirectory(), "build.prop")
                    val inidi = FileInputStream(filename)
                    prop.load(inidi)
                    inidi.close()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            try {
                val c = Class.forName("android.os.SystemProperties")
                val m =
                    c.getDeclaredMethod("get", String::class.java)
                // A null here, from an unread file or a missing key, triggers the reflection
                // lookup below.
                var display = prop.getProperty("ro.build.display.id")
                if (display == null) {
                    try {
                        display = m.invoke(null, "ro.build.display.id") as String
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // Only a non-empty value is lowercased, so the check below ignores case; e.g.
                // "Flyme 8" becomes "flyme 8" and matches.
                display = if (display == null || display.isEmpty()) {
                    display
                } else {
                    display.lowercase(Locale.ROOT)
                }
                return display != null && !display.isEmpty() && display.contains("flyme")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Compares Build.BOARD exactly against four fixed names. The comparison is case-sensitive,
         * so both letter cases are listed. A null board returns false at once.
         */
        private fun isMeizuBoard(): Boolean {
            val board = Build.BOARD ?: return false
            val boards = arrayOf("m9", "M9", "mx", "MX")
            // The range 0..3 covers exactly the four array entries; adding a name means widening
            // this bound too.
            for (i in 0..3) {
                if (board == boards[i]) {
                    return true
                }
            }
            return false
        }

        /**
         * Calls AppOpsManager.checkOpNoThrow by reflection with op code i, the calling uid and
         * this package, and returns the mode it reports. Any reflection, invocation or cast
         * failure returns -1, which callers treat as "unknown" rather than as a real mode.
         */
        fun checkOp(context: Context, i: Int): Int {
            val mgr = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            return try {
                val clazz = AppOpsManager::class.java
                val method = clazz.getDeclaredMethod(
                    "checkOpNoThrow", *arrayOf(
                        Integer.TYPE,
                        Integer.TYPE, String::class.java
                    )
                )
                method.isAccessible = true
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid.
                method.invoke(mgr, i, Binder.getCallingUid(), context.packageName) as Int
            } catch (e: Throwable) {
                -1
            }
        }

        /**
         * 华为弹出
         */
        fun checkOpForHm(context: Context): Int {
            // Looks up the AppOpsManagerEx class by reflection, makes an instance and asks
            // checkHwOpNoThrow about the fixed op 100000 for this uid and package. Any exception,
            // such as the class being absent, gives -1. Trace: mode 0 returns 0, mode 3 returns 1.
            var result = 1
            try {
                val ex = Class.forName("com.huawei.android.app.AppOpsManagerEx")
                val method: Method =
                    ex.getDeclaredMethod(
                        "checkHwOpNoThrow",
                        AppOpsManager::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java
                    )
                // newInstance needs an accessible no-argument constructor; if it throws, the catch
                // returns -1.
                val `object`: Any = ex.newInstance()
                val mode = method.invoke(
                    `object`, context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager,
                    100000, Binder.getCallingUid(), context.packageName
                ) as Int
                // 大于0 的结果统一按1 返回
                if (mode <= 0) {
                    result = mode
                }
            } catch (e: Exception) {
                result = -1
            }
            return result
        }


        fun getAndroidVersion(): String {
            return Build.VERSION.RELEASE
        }

        /**
         * 获取手机品牌
         */
        fun getPhoneType(): String {
            // Both values are lowercased first, so every brand check below ignores case.
            val brand = Build.BRAND.lowercase(Locale.getDefault())
            var manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())

            // An exact "xiaomi" manufacturer wins over any brand. Otherwise brand substrings
            // decide, in this order, and a device matching none keeps its own lowercase
            // manufacturer. Example: brand "honor" gives "huawei"; manufacturer "abc" with brand
            // "abc" gives "abc".
            if (!manufacturer.lowercase(Locale.getDefault()).equals("xiaomi")) {
                if (brand.contains("huawei") || brand.contains("honor")) {
                    manufacturer = "huawei"
                } else if (brand.contains("vivo") || brand.contains("bbk")) {
                    manufacturer = "vivo"
                } else if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) {
                    manufacturer = "oppo"
                } else if (isFlyme() || isMeizuBoard()) {
                    manufacturer = "meizu"
                }
            } else {
                manufacturer = "xiaomi"
            }
            return manufacturer
        }

        /**
         * 获取语言
         */
        fun getLanguage(): String {
            // Only the language code is checked, so any Chinese locale, whatever its region,
            // becomes "zh-CN"; e.g. "en" stays "en".
            var language = Locale.getDefault().language
            if ("zh" == language) {
                language = "zh-CN"
            }
            return language
        }


        /**
         * 以应用包名作为oem 标识
         */
        fun getOem(context: Context): String {
            return context.packageName
        }


        /**
         * Runs the getprop shell command for key and returns the first line it prints. If starting
         * the process or reading fails, the catch leaves the result as "".
         */
        fun getPropValue(key: String): String {
            var result = ""
            var propBufferReader: BufferedReader? = null
            var process: Process? = null
            try {
                val runtime = java.lang.Runtime.getRuntime()
                process = runtime.exec("getprop $key")
                propBufferReader = BufferedReader(
                    InputStreamReader(process.inputStream),
                    1024
                )
                result = propBufferReader.readLine()
                propBufferReader.close()
            } catch (throwable: Throwable) {
            } finally {
                try {
                    if (propBufferReader != null) propBufferReader.close()
                } catch (throwable1: Throwable) {
                }
                process?.destroy()
            }
            return result
        }

        /**
         * 获取rom 版本，如果检测不出来小米和华为的，去取androd 的默认的版本
         */
        fun getRom(): String {
            //获取当前系统的属性，所属厂商
            val type = getPhoneType()
            // The result is key***value, so callers can see which property produced the value.
            // Example: on a "huawei" device whose first property is empty, the emui key is read
            // and the result starts with "ro.build.version.emui***". getButtonValue checks for the
            // prefix "hw_sc.build.platform.version", which therefore appears only when that first
            // property is non-empty.
            var key = ""
            var value = ""
            when (type) {
                "huawei" -> {
                    key ="hw_sc.build.platform.version"
                    value=getPropValue(key)
                    if (TextUtils.isEmpty(value)) {
                        key="ro.build.version.emui"
                        value=getPropValue(key)
                    }
                }
                "xiaomi" -> {
                    key="ro.miui.ui.version.name"
                    value=getPropValue(key)
                }
                "oppo" -> {
                    key="ro.build.version.opporom"
                    value=getPropValue(key)
                    if (TextUtils.isEmpty(value)) {
                        key="ro.build.version.oplusrom"
                        value=getPropValue(key)
                    }
                }
                "vivo" -> {
                    key="ro.vivo.os.version"
                    value=getPropValue(key)
                }
                "meizu" -> {
                    key="ro.build.display.id"
                    value=getPropValue(key)
                }
                else -> {
                    // Any maker outside the five named ones, including raw manufacturer names from
                    // getPhoneType, falls back to the Android release property.
                    key="ro.build.version.release"
                    value=getPropValue(key)
                }
            }
            return "$key***$value"
        }

        /**
         * 查询vivo 权限管理中当前App 对应权限项的状态
         *
         * @return currentstate 的值，查询失败时返回1
         */
        fun getVivoBgStartPermissionStatus(
            context: Context,
            action: String
        ): Int {
            // Queries the provider path named by action, filtered to this package, and reads the
            // currentstate column of the first row.
            val uri: Uri =
                Uri.parse("content://com.vivo.permissionmanager.provider.permission/$action")
            val selection = "pkgname = ?"
            val selectionArgs =
                arrayOf(context.packageName)
            // Exceptions are caught and the method returns 1. This includes the one thrown by !!
            // when the query returns null.
            try {
                val c =
                    context.contentResolver.query(uri, null, selection, selectionArgs, null)!!
                // use closes the cursor even though the value is returned from inside the block.
                c.use {
                    it.moveToFirst()
                    return it.getInt(it.getColumnIndex("currentstate"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 1
        }


        /**
         * 获取各项权限开关的状态值
         */
        fun getButtonValue(
            i: Int,
            context: Context,
            f: Callback<Any?, Any?>
        ): Int {
            // -1 means no branch produced a value. Items 1, 2 and 7 are read with maker-specific
            // calls. Items 3, 5 and 6 use standard APIs and overwrite any earlier value. Item 8
            // only triggers the callback.
            var allowWorkInBackGround = -1
            val type = getPhoneType()
            if ("xiaomi" == type) {
                if (i == 1) { //存在后台弹出
                    allowWorkInBackGround = checkOp(context, 10008)
                } else if (i == 2) { //加速弹出调起其他应用
                    allowWorkInBackGround = checkOp(context, 10021)
                } else if (i == 7) { //后台可以锁屏显示
                    allowWorkInBackGround = checkOp(context, 10020)
                }
            } else if ("vivo" == type) {
                if (i == 1) { //自启动
                    allowWorkInBackGround =
                        getVivoBgStartPermissionStatus(context, "bg_start_up_apps")
                } else if (i == 2) { //加速弹出调起其他应用
                    allowWorkInBackGround =
                        getVivoBgStartPermissionStatus(context, "start_bg_activity")
                } else if (i == 7) { //后台可以锁屏显示
                    allowWorkInBackGround =
                        getVivoBgStartPermissionStatus(context, "control_locked_screen_action")
                }
            } else {
                // For makers other than xiaomi and vivo, an item is read only when getRom shows
                // that the first huawei property was found, and only for i == 2. Every other item
                // stays -1 unless a check below sets it.
                if (getRom().startsWith("hw_sc.build.platform.version")) {
                    if (i == 2) {
                        allowWorkInBackGround = checkOpForHm(
                            context
                        )
                    }
                }
            }
            // For items 3, 5 and 6, 1 means not granted and 0 means granted. For example, an app
            // already exempt from battery optimizations yields 0.
            if (3 == i) { //后台耗电
                allowWorkInBackGround =
                    if (!DeviceHelper.isIgnoringBatteryOptimizations(context)) {
                        1
                    } else {
                        0
                    }
            }
            if (5 == i) { //屏幕悬浮窗
                allowWorkInBackGround =
                    if (!DeviceHelper.ownFloatWindowPermission(context)) {
                        1
                    } else {
                        0
                    }
            }
            if (6 == i) { //是否允许通知
                allowWorkInBackGround =
                    if (!DeviceHelper.isAllowSendNotification(context)) {
                        1
                    } else {
                        0
                    }
            }
            // No earlier branch assigns a value when i is 8, so the callback receives -1 and -1 is
            // returned.
            if (8 == i) {
                f.invoke(allowWorkInBackGround)
            }
            return allowWorkInBackGround
        }


        /**
         * 是否允许后台运行
         */
        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            // Below Android M the PowerManager check is skipped and false is returned.
            var isIgnoring = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val packageName = context.packageName
                val powerManager =
                    context.getSystemService(Context.POWER_SERVICE) as PowerManager
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName)
            }
            return isIgnoring
        }

        /**
         * If the app is already exempt, opens the general battery optimization list. Otherwise it
         * opens the exemption request for this package, which needs the package: data URI. Does
         * nothing below M. Exceptions from startActivity reach the caller; toSet catches them.
         */
        fun checkBatteryOptimizations(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val i = Intent()
                val packageName = context.packageName
                if (isIgnoringBatteryOptimizations(context)) {
                    i.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                } else {
                    i.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    i.data = Uri.parse("package:$packageName")
                }
                context.startActivity(i)
            }
        }


        /**
         * 是否允许悬浮窗
         */
        fun ownFloatWindowPermission(context: Context): Boolean {
            // Below M, overlay permission is granted at install time, so true is returned without
            // a check.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                true
            } else {
                Settings.canDrawOverlays(context)
            }

        }


        /**
         * 液否允许通知栏消息
         */
        fun isAllowSendNotification(context: Context): Boolean {
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        }


        /**
         * 跳转权限设置页面
         */
        fun goToOpen(
            json: String,
            context: Context,
            f: Callback<Any?, Any?>
        ) {
            // Builds an Intent from these JSON keys: ComponentName (with ComponentName_pkg and
            // ComponentName_cls), action, extra_pkg (an extra key whose value is set to this
            // package name) and extra_list. A failure outside the extra_list block goes to the
            // outer catch, which opens this app's details settings page instead.
            try {
                val jsonObject = JSON.parseObject(json)
                val intent = Intent()
                if (jsonObject.containsKey("ComponentName")) {
                    val packageStr =
                        jsonObject.getJSONObject("ComponentName")["ComponentName_pkg"] as String
                    val clsStr =
                        jsonObject.getJSONObject("ComponentName")["ComponentName_cls"] as String
                    val componentName = ComponentName(packageStr, clsStr)
                    intent.component = componentName
                }
                if (jsonObject.containsKey("action")) {
                    val action = jsonObject.getString("action") as String
                    intent.action = action
                }
                if (jsonObject.containsKey("extra_pkg")) {
                    val extraPkg = jsonObject.getString("extra_pkg") as String
                    intent.putExtra(extraPkg, context.packageName)
                }
                // Errors here are caught separately, so a bad extra_list keeps the component,
                // action and any extras already added, and the Intent is still launched.
                try {
                    if (jsonObject.containsKey("extra_list")) {
                        val jsonExtraObject = jsonObject.getJSONObject("extra_list")
                        val keyIterator = jsonExtraObject.keys.iterator()
                        while (keyIterator.hasNext()) {
                            val mpKey = keyIterator.next()
                            // Each value is cast to String?, so a non-string value throws and
                            // skips the remaining extras.
                            var mpValue =
                                jsonExtraObject[mpKey] as String?
                            if (mpKey == "key_need_flags") {
                                intent.addFlags(mpValue!!.toInt())
                                continue
                            }
                            // Placeholder values are replaced: value_need_pg with the package
                            // name, value_need_name with the app name string, value_need_id with
                            // the uid as text. Other values pass through unchanged.
                            if ("value_need_pg" == mpValue) {
                                mpValue = context.packageName
                            } else if ("value_need_name" == mpValue) {
                                mpValue = ResourceUtils.getString(
                                    context,
                                    StringResourceIds.app_name
                                )
                            } else if ("value_need_id" == mpValue) {
                                mpValue = context.applicationInfo.uid.toString() + ""
                            }
                            intent.putExtra(mpKey, mpValue)
                        }
                    }
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
                // A rule key hands off to toSet, with value as the request code (-1 if absent),
                // and returns. The Intent built above is then never started.
                if (jsonObject.containsKey("rule")) {
                    var requestcode = -1
                    if (jsonObject.containsKey("value")) {
                        requestcode = jsonObject["value"] as Int
                    }
                    val type = jsonObject["rule"] as Int
                    toSet(
                        type,
                        requestcode,
                        context,
                        f
                    )
                    return
                }
                context.startActivity(intent)
            } catch (tr: Throwable) {
                // Fallback for any failure, including JSON parsing and startActivity.
                // FLAG_ACTIVITY_NEW_TASK lets the screen start from a non-Activity context.
                val intent1 = Intent()
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent1.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val urin = Uri.fromParts("package", context.packageName, null)
                intent1.data = urin
                context.startActivity(intent1)
            }
        }


        /**
         * 按规则类型跳转到对应的设置页面
         */
        fun toSet(
            ruleType: Int,
            requestcode: Int,
            context: Context,
            deal: Callback<Any?, Any?>
        ): String {
            // Each rule number has its own if, and only 3, 5, 6 and 8 do anything. Any other
            // number returns "" without action.
            if (ruleType == 6) {
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(
                    "app_package",
                    context.packageName
                )
                intent.putExtra(
                    "app_uid",
                    context.applicationInfo.uid
                )
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                // This startActivity is not in a try, so a failure reaches the caller; from
                // goToOpen, that leads to the app details fallback.
                context.startActivity(intent)
            }
            if (ruleType == 5) {
                // Below M nothing is opened and "" is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        val intent: Intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.packageName)
                        )
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Only rule 3 can return a message: android_m_can_use_only below M, or
            // sorry_device_cannot_support if opening settings throws. Every other path returns "".
            if (ruleType == 3) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return ResourceUtils.getString(
                        context,
                        StringResourceIds.android_m_can_use_only
                    )
                } else {
                    try {
                        DeviceHelper.checkBatteryOptimizations(context)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return ResourceUtils.getString(
                            context,
                            StringResourceIds.sorry_device_cannot_support
                        )
                    }
                }
            }
            if (ruleType == 8) {
                // Passes the request code to the callback unchanged.
                deal.invoke(requestcode)
            }
            return ""
        }


    }

}
