/*
 * Stores per-user privacy and security settings as key/value rows in the my_private_info table,
 * one text value per my_private_info_type, and mirrors many of them into AppConfigManager or into
 * in-memory fields. Every writer follows the same upsert: isExitsByName decides between update and
 * insert, and then the new value is pushed to a cache. getPrivacyConfig reads all rows in one pass
 * to build a PrivacyConfig. While doing so it also restores AppConfigManager values, level61Suo
 * and the auto-cancel and security-code fields. Database access goes through a DataBaseHelper held
 * in the companion object, which is set by initDbhelper or fetched lazily. Signature data is kept
 * as Base64 text of a SignatureInfos message and drives downloads of missing stamp files.
 */
package im.sdk.manager

import ak.im.module.PrivacyConfig
import app.db.DataBaseHelper
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import app.smack.Base64Codec
import com.asim.protobuf.Akeychat
import im.utils.DownloadUtils
import im.utils.FileUtil
import im.utils.Log
import io.reactivex.Flowable

/**
 * Callers reach it through the companion's instance property, which always returns the same lazily
 * created object, so the in-memory fields below live as long as that object.
 */
class PrivateInfoManager {

    private var useBiometric = false
    /**
     * Starts as the protobuf number of MONTHS_12 and keeps it until a stored user_auto_cancel_time
     * row or setUserAutoCancelTime replaces it.
     */
    private var userAutoCancelTime = Akeychat.AutoCancelTimeOption.MONTHS_12.number
    private var userSecurityCodeTime = 0L
    private var userSecurityCodeSwitch = false
    private var userAutoCancelBtn = false
    /**
     * Overwritten only by a non-empty pri_info_user_level row in getPrivacyConfig; otherwise it
     * stays "NO_OFFICIAL_POST".
     */
    var level61Suo: String = "NO_OFFICIAL_POST"
    /**
     * Base64 text of a serialized SignatureInfos, or empty when there is none; written by
     * updateSignatureInfo and loadSignatureInfo.
     */
    var signatureInfo: String = ""
    /**
     * Becomes true only when loadSignatureInfo finds a stored row, so later loads skip the
     * database even if the value is empty.
     */
    private var signatureCached = false


    /**
     * Returns null when there is no helper or no securityphone row; the lambda's row index is
     * unused.
     */
    fun getSecurityPhone():String?{
        val dbHelper = getDbHelper()
        return dbHelper?.queryForObject({ cursor, i ->
            return@queryForObject cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
        }, "select * from my_private_info where my_private_info_type=?", arrayOf("securityphone")) as String?
    }

    /**
     * A null passPhone is put into ContentValues as null, and userMe.securityPhone is updated
     * whatever the database write returned.
     */
    fun setSecurityPhone(passPhone:String?){
        val cv = ContentValues()
        cv.put("my_private_info_type", "securityphone")
        cv.put("my_private_info_typevalue", passPhone)
        // Checking first keeps a single row per key for writes that go through this path; an
        // insert without the check would add a second securityphone row.
        if (isExitsByName("securityphone")) {
            val ret = update("my_private_info", cv, "my_private_info_type=?", arrayOf("securityphone"))
            Log.i(logTag,"update security phone:$passPhone,ret:$ret")
        } else {
            val ret = insert("my_private_info", cv)
            Log.i(logTag,"insert security phone:$passPhone,ret:$ret")
        }
        UserManager.getInstance().userMe.securityPhone = passPhone
    }

    /**
     * Missing rows and non-numeric text both end in the catch: a null result makes parseInt throw,
     * so the method returns 3, while a stored "2" returns 2.
     */
    fun getLockMode(): Int {
        val dbHelper = getDbHelper()
        val result = dbHelper?.queryForObject({ cursor, _ ->
            val value = cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
            Log.i(logTag, "string :$value")
            return@queryForObject value
        }, "select * from my_private_info where my_private_info_type=?", arrayOf("appLock")) as String?
        Log.i(logTag, "result :$result")
        return try{
            Integer.parseInt(result)
        }catch (e:Exception){
            3
        }
    }

    /**
     * The Int is stored through ContentValues and read back as a string by getLockMode, then
     * mirrored into AppConfigManager.
     */
    fun setLockMode(setingInt:Int){
        val cv = ContentValues()
        cv.put("my_private_info_type","appLock")
        cv.put("my_private_info_typevalue", setingInt)
        if(isExitsByName("appLock")){
            update("my_private_info",cv,"my_private_info_type=?", arrayOf("appLock"))
        }else{
            insert("my_private_info",cv)
        }
        AppConfigManager.getInstance().setLockMode(setingInt)
    }

    /**
     * Returns the stored string unchanged, or null when the row or helper is missing.
     */
    fun getPatternUnlockCode(): String? {
        val dbHelper = getDbHelper()
        val result = dbHelper?.queryForObject({ cursor, i ->
            val value = cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
            Log.d(logTag, "string :$value")
            return@queryForObject value
        }, "select * from my_private_info where my_private_info_type=?", arrayOf("appLockPattern")) as String?
        Log.d(logTag, "result :$result")
        return result
    }

    /**
     * Same upsert as the lock mode, then AppConfigManager receives the same value, including null.
     */
    fun setPatternUnlockCode(passString:String?){
        val cv = ContentValues()
        cv.put("my_private_info_type","appLockPattern")
        cv.put("my_private_info_typevalue", passString)
        if(isExitsByName("appLockPattern")){
            update("my_private_info",cv,"my_private_info_type=?", arrayOf("appLockPattern"))
        }else{
            insert("my_private_info",cv)
        }
        AppConfigManager.getInstance().setPatternUnlockCode(passString)

    }

    /**
     * Each recognised type sets one field, unknown types are ignored and empty values leave
     * PrivacyConfig's defaults. A non-numeric count such as no_shot_count throws out of the
     * method, though the finally block still closes the cursor.
     */
    fun getPrivacyConfig(): PrivacyConfig {
        val config = PrivacyConfig()
        // Records whether a public_switch row exists at all, even one with an empty value.
        var had60Config = false
        val dbHelper = getDbHelper()
        val db = dbHelper?.readableDatabase
        val query = db?.query("my_private_info", null, null, null, null, null, null)
        // With no helper, query is null and the loop is skipped, so the result is a default config
        // with publicSwitch forced to true.
        try { while (query != null && query.moveToNext()) {
            val typeValue: String? = query.getString(query.getColumnIndex("my_private_info_type"))
            val value: String? = query.getString(query.getColumnIndex("my_private_info_typevalue"))
            when {
                "sendDestroyReceipts" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.destroyReceipts = java.lang.Boolean.parseBoolean(value)
                    }
                }
                "sendRecvReadReceipts" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.recvAndReadReceipts = java.lang.Boolean.parseBoolean(value)
                    }
                }
                "showReceiptsLabel" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.showReceipts = java.lang.Boolean.parseBoolean(value)
                    }
                }
                "pushsoundswitch" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.messageNoticeVoice = java.lang.Boolean.parseBoolean(value)
                    }
                }
                "akeyidsearch" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.searchAsimIds = java.lang.Boolean.parseBoolean(value)
                    }
                }
                "phonesearch" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.searchPhoneNums = java.lang.Boolean.parseBoolean(value)
                    }
                }
                "public_switch" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.publicSwitch = java.lang.Boolean.parseBoolean(value)
                    }
                    // Set outside the emptiness check, so an empty public_switch value leaves the
                    // config default instead of forcing true below.
                    had60Config = true
                }
                "touch_id" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.touchId = java.lang.Boolean.parseBoolean(value)
                    }
                }
                "no_shot_count" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.noShotCount = java.lang.Long.parseLong(value)
                    }
                }
                "remoute_destroy_count" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.remoteDestroyCount = java.lang.Long.parseLong(value)
                    }
                }
                "unstable_count" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.unstableCount = java.lang.Long.parseLong(value)
                    }
                }
                "sip_count" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.sipCount = java.lang.Long.parseLong(value)
                    }
                }
                "id_no" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.idNO = value
                    }
                }
                "pri_info_user_dlp" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        config.userDLPLevel = value
                    }
                }
                "pri_info_user_level" == typeValue -> {
                    if (!TextUtils.isEmpty(value)) {
                        // The non-empty check above guarantees value is non-null here.
                        level61Suo = value!!
                    }
                }
                "private_info_user_visible_day" == typeValue -> {
                    try {
                        // The guard tests typeValue, which is non-empty in this branch, so a null
                        // value throws at value!! and lands in the catch. Both that case and text
                        // like "abc" set userVisibleDay to -1.
                        if (typeValue.isNullOrEmpty() == false) {
                            AppConfigManager.getInstance().userVisibleDay = Integer.parseInt(value!!)
                        }
                    }catch (e:Throwable){
                        Log.e("dayerr",e.message)
                        e.printStackTrace()
                        AppConfigManager.getInstance().userVisibleDay = -1
                    }

                }
                "private_info_user_visible_day_used_for_miyun" == typeValue -> {
                    try {
                        if (typeValue.isNullOrEmpty() == false) {
                            // parseBoolean does not throw and maps null or any text other than
                            // "true" (ignoring case) to false, so the catch fallback is rarely
                            // reached.
                            AppConfigManager.getInstance().userVisibleForMiyun = java.lang.Boolean.parseBoolean(value)
                        }
                    }catch (e:Throwable){
                        e.printStackTrace()
                        AppConfigManager.getInstance().userVisibleForMiyun = false
                    }
                }
                "close_push_when_desktop_active" == typeValue -> {
                    try {
                        if (typeValue.isNullOrEmpty() == false) {
                            AppConfigManager.getInstance().closePushWhenDesktopActive = java.lang.Boolean.parseBoolean(value)
                        }
                    }catch (e:Throwable){
                        e.printStackTrace()
                        // The fallback here is true, unlike the false fallback used for
                        // userVisibleForMiyun.
                        AppConfigManager.getInstance().closePushWhenDesktopActive = true
                    }
                }
                "user_auto_cancel_btn" == typeValue -> {
                    try {
                        // Passing false restores only the in-memory field, so loading does not
                        // write the same value back to the table.
                        setUserAutoCancelBtn(java.lang.Boolean.parseBoolean(value), false)
                    }catch (e:Throwable){
                        Log.i(logTag,"USER_AUTO_CANCEL_BTN failed," + value)
                    }
                }
                "user_auto_cancel_time" == typeValue -> {
                    try {
                        // A null or non-numeric value is logged and the previous
                        // userAutoCancelTime, initially MONTHS_12, is kept.
                        setUserAutoCancelTime(Integer.parseInt(value!!), false)
                    }catch (e:Throwable){
                        Log.i(logTag, "USER_AUTO_CANCEL_TIME failed," + value)
                    }
                }
                "user_security_code_switch" == typeValue -> {
                    try {
                        setUserSecurityCodeSwitch(java.lang.Boolean.parseBoolean(value), false)
                    }catch (e:Throwable){
                        Log.i(logTag, "USER_SECURITY_CODE_SWITCH failed," + value)
                    }
                }
                "user_security_code_biometric" == typeValue -> {
                    try {
                        setUserBiometric(java.lang.Boolean.parseBoolean(value), false)
                    }catch (e:Throwable){
                        Log.i(logTag, "USER_SECURITY_CODE_BIOMETRIC failed," + value)
                    }
                }
                "user_security_code_time" == typeValue -> {
                    try {
                        // toLong throws on null or bad text, which leaves userSecurityCodeTime at
                        // its previous value, initially 0.
                        setUserSecurityCodeTime(value!!.toLong(), false)
                    }catch (e:Throwable){
                        Log.i(logTag, "USER_SECURITY_CODE_TIME failed," + value)
                    }
                }
            }
        } } finally { query?.close() }
        // 没有公开开关的记录时默认打开
        if (!had60Config) {
            config.publicSwitch = true
        }
        return config
    }

    /**
     * Stores isChecked as the text "true" or "false", which getPrivacySwitch and getPrivacyConfig
     * parse back. Keys without a branch below, such as touch_id or autoScanABKey, are stored only
     * in the table.
     */
    fun setPrivacySwitch(isChecked: Boolean, typeValue: String) {
        val cv = ContentValues()
        cv.put("my_private_info_type", typeValue)
        cv.put("my_private_info_typevalue", "" + isChecked)

        if (isExitsByName(typeValue)) {
            update("my_private_info", cv, "my_private_info_type=?", arrayOf(typeValue))
        } else {
            insert("my_private_info", cv)
        }
        //更新本地缓存
        when (typeValue) {
            "sendRecvReadReceipts" -> {
                AppConfigManager.getInstance().setPrivacyRecvAndReadSwitch(isChecked)
                Log.d(logTag, "PrivacyRecvAndReadSwitch :" + AppConfigManager.getInstance().privacyRecvAndReadSwitch)
            }
            "sendDestroyReceipts" -> {
                AppConfigManager.getInstance().setPrivacyDestroySwitch(isChecked)
                Log.d(logTag, "PrivacyDestroySwitch :" + AppConfigManager.getInstance().privacyDestroySwitch)
            }
            "showReceiptsLabel" -> {
                AppConfigManager.getInstance().setPrivacyShowSwitch(isChecked)
                Log.d(logTag, "PrivacyShowSwitch :" + AppConfigManager.getInstance().privacyShowSwitch)
            }
            "phonesearch" -> {
                AppConfigManager.getInstance().setPrivacySearchPhoneNum(isChecked)
                Log.d(logTag, "PrivacySearchPhoneNum :" + AppConfigManager.getInstance().searchPhoneNum)
            }
            "akeyidsearch" -> {
                AppConfigManager.getInstance().setPrivacySearchAsimId(isChecked)
                Log.d(logTag, "PrivacySearchAsimId :" + AppConfigManager.getInstance().searchAsimId)
            }
            "pushsoundswitch" -> {
                AppConfigManager.getInstance().setPrivacyMessageNoticeVoice(isChecked)
                Log.d(logTag, "PrivacyMessageNoticeVoice :" + AppConfigManager.getInstance().privacyMessageNoticeVoiceSwitch)
            }
            "securityModeAutoClose" -> {
                // securityModeAutoClose is cached here but has no branch in getPrivacyConfig, so
                // it is not restored from there.
                AppConfigManager.getInstance().setSecurityAutoClose(isChecked)
                Log.d(logTag, "SecurityAutoClose :" + AppConfigManager.getInstance().isSecurityAutoClose)
            }
            "public_switch" -> {
                AppConfigManager.getInstance().setPublicSwitch(isChecked)
            }
        }
    }

    /**
     * Only the exact strings "true" and "false" count as stored. Anything else, including a
     * missing row, makes this read write a default and return it. For example, a first call with
     * "phonesearch" inserts "true" and sets AppConfigManager's phone-search switch.
     */
    fun getPrivacySwitch(typeValue: String): Boolean {
        val dbHelper = getDbHelper()
        val result = dbHelper?.queryForObject({ cursor, i ->
            val value = cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
            Log.d(logTag, "string :$value")
            return@queryForObject value
        }, "select * from my_private_info where my_private_info_type=?", arrayOf(typeValue)) as String?
        Log.d(logTag, "result :$result")
        if ("true" == result) {
            return true
        } else if ("false" == result) {
            return false
        } else {
            // These two keys default to off; every other key defaults to on.
            if ("autoScanABKey" == typeValue ||
                "touch_id" == typeValue) {
                setPrivacySwitch(false, typeValue)
                return false
            }
            setPrivacySwitch(true, typeValue)
            return true
        }
    }

    /**
     * Stores the flag as text and mirrors it into AppConfigManager.
     */
    fun setSecModeSwitchHidden(isHidden: Boolean) {
        val cv = ContentValues()
        cv.put("my_private_info_typevalue", "" + isHidden)
        cv.put("my_private_info_type", "secModeSwitchHidden")
        if (isExitsByName("secModeSwitchHidden")) {
            update("my_private_info", cv, "my_private_info_type=?", arrayOf("secModeSwitchHidden"))
        } else {
            insert("my_private_info", cv)
        }
        AppConfigManager.getInstance().setSecModeSwitchHide(isHidden)
    }

    /**
     * Delegates storage to the String overload, then caches only the four counter keys. For
     * example, setOtherPrivacy(5L, "sip_count") stores "5" and sets sipCount to 5, while other
     * keys are only stored.
     */
    fun setOtherPrivacy(value: Long, key: String) {
        setOtherPrivacy("" + value, key)
        if ("no_shot_count" == key) {
            AppConfigManager.getInstance().noShotCount = value
        } else if ("remoute_destroy_count" == key) {
            AppConfigManager.getInstance().remoteDestroyCount = value
        } else if ("unstable_count" == key) {
            AppConfigManager.getInstance().unstableCount = value
        } else if ("sip_count" == key) {
            AppConfigManager.getInstance().sipCount = value
        }
    }

    /**
     * Only id_no is mirrored into AppConfigManager; every other key is written to the table alone.
     */
    fun setOtherPrivacy(value: String, key: String) {
        val cv = ContentValues()
        cv.put("my_private_info_type", key)
        cv.put("my_private_info_typevalue", value)
        if (isExitsByName(key)) {
            update("my_private_info", cv, "my_private_info_type=?", arrayOf(key))
        } else {
            insert("my_private_info", cv)
        }
        if ("id_no" == key) {
            AppConfigManager.getInstance().setIDNO(value)
        }
    }

    /**
     * Returns null when there is no helper or no row, which loadSignatureInfo treats as no
     * signature.
     */
    private fun queryTypeValue(typeName: String): String? {
        val dbHelper = getDbHelper()
        val result = dbHelper?.queryForObject({ cursor, i ->
            val value = cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
            return@queryForObject value
        }, "SELECT * FROM my_private_info WHERE my_private_info_type=?", arrayOf(typeName)) as String?
        return result
    }

    /**
     * The cache is updated before the database write, so the new value is visible even if the
     * write does nothing.
     */
    fun updateUserVisibleDayForMiyun(isUsed:Boolean){
        AppConfigManager.getInstance().userVisibleForMiyun = isUsed
        updatePrivacyToDB("private_info_user_visible_day_used_for_miyun", isUsed.toString() + "")
    }

    fun updateUserVisibleDay(day:Int){
        AppConfigManager.getInstance().userVisibleDay = day
        // An Int such as 7 is stored as "7", which getPrivacyConfig parses back with parseInt.
        updatePrivacyToDB("private_info_user_visible_day", day.toString() + "")
    }

    /**
     * 写入或更新一条隐私配置
     *
     * @param key
     * @param value
     */
    fun updatePrivacyToDB(key: String, value:String) {
        val cv = ContentValues()
        cv.put("my_private_info_type", key)
        cv.put("my_private_info_typevalue", value)
        // Without a helper, isExitsByName returns false and insert returns 0, so nothing is
        // written and no error is raised.
        if (isExitsByName(key)) {
            update("my_private_info", cv, "my_private_info_type=?", arrayOf(key))
        } else {
            insert("my_private_info", cv)
        }
    }

    /**
     * Stores "true" or "false", which getPrivacyConfig reads back with parseBoolean.
     */
    fun updateClosePushWhenDeskTopActive(newState:Boolean){
        AppConfigManager.getInstance().closePushWhenDesktopActive = newState
        updatePrivacyToDB("close_push_when_desktop_active", newState.toString() + "")
    }

    /**
     * Callers pass isUpdateDb false when restoring from the table and true when the user changes
     * the value.
     */
    fun setUserAutoCancelBtn(cancelBtn: Boolean, isUpdateDb: Boolean){
        userAutoCancelBtn = cancelBtn
        if(isUpdateDb){
            updatePrivacyToDB("user_auto_cancel_btn", "" + cancelBtn)
        }
    }

    fun isUserAutoCancelBtn(): Boolean{
        return userAutoCancelBtn
    }

    /**
     * The value is the protobuf option number, stored as decimal text and parsed back with
     * parseInt.
     */
    fun setUserAutoCancelTime(autoCancelTime: Int, isUpdateDb: Boolean){
        userAutoCancelTime = autoCancelTime
        if(isUpdateDb){
            updatePrivacyToDB("user_auto_cancel_time", "" + autoCancelTime)
        }
    }

    fun getUserAutoCancelTime(): Int{
        return userAutoCancelTime
    }

    /**
     * Same pattern: in-memory first, then persisted only when isUpdateDb is true.
     */
    fun setUserSecurityCodeSwitch(switch: Boolean, isUpdateDb: Boolean){
        userSecurityCodeSwitch = switch
        if(isUpdateDb){
            updatePrivacyToDB("user_security_code_switch", "" + switch)
        }
    }

    fun isUserSecurityCodeSwitch(): Boolean{
        return userSecurityCodeSwitch;
    }

    /**
     * Persisted as decimal text; getPrivacyConfig reads it back with toLong.
     */
    fun setUserSecurityCodeTime(codeTime: Long, isUpdateDb: Boolean){
        userSecurityCodeTime = codeTime;
        if(isUpdateDb){
            updatePrivacyToDB("user_security_code_time", "" + codeTime)
        }
    }

    fun getUserSecurityCodeTime(): Long{
        return userSecurityCodeTime;
    }

    /**
     * The parameter shadows the field, so this. is needed to assign the field.
     */
    fun setUserBiometric(useBiometric: Boolean, isUpdateDb: Boolean){
        this.useBiometric = useBiometric
        if(isUpdateDb){
            updatePrivacyToDB("user_security_code_biometric", "" + useBiometric)
        }
    }

    fun isUseBiometric(): Boolean{
        return useBiometric
    }

    /**
     * A null input clears the value to an empty string, which is persisted too when needUpdateToDB
     * is true. signatureCached is left untouched.
     */
    fun updateSignatureInfo(needUpdateToDB:Boolean, signatureInfos: Akeychat.SignatureInfos?) {
        if(signatureInfos == null){
            signatureInfo = ""
        }else{
            signatureInfo = Base64Codec.encodeBytes(signatureInfos.toByteArray())
        }
        if (needUpdateToDB) {
            updatePrivacyToDB("8F4B1BA73EF2DE06", signatureInfo)
        }
    }

    /**
     * The map body runs on each subscription, on the subscribing thread. A cached flag or
     * non-empty field returns memory, otherwise the table is queried. A missing row yields "" and
     * leaves signatureCached false, so the next subscription queries again.
     */
    fun loadSignatureInfo(): Flowable<String> {
        val startFlowable = Flowable.just("start-load singnature")
        return startFlowable.map {
            if (signatureCached || signatureInfo.isNotEmpty())
                signatureInfo
            else {
                var tmp = queryTypeValue("8F4B1BA73EF2DE06")
                if (tmp != null) {
                    signatureInfo = tmp
                    signatureCached = true
                }
                tmp ?: ""
            }
        }
    }

    /**
     * Works only from the in-memory signatureInfo, so loadSignatureInfo or updateSignatureInfo
     * must run first. Decoding or parseFrom errors are not caught here.
     */
    fun checkSignatureData(context: Context) {
        if (signatureInfo.isEmpty()) {
            Log.w(logTag, "empty signature")
            return
        }
        val signatures = Akeychat.SignatureInfos.parseFrom(Base64Codec.decode(signatureInfo))
        val signatureList = signatures.signatureInfoList
        for (signature in signatureList) {
            // Only keys whose stamp path fails checkPathValid are downloaded; files already
            // present are skipped.
            val savePath = FileUtil.getStampPath(context, signature.key)
            if (!FileUtil.checkPathValid(savePath)) {
                val downFileUrl = FileUtil.getDownloadUrlByKey(signature.key)
                val result = DownloadUtils.downloadToFile(DownloadUtils.buildLogKey("signature", downFileUrl), downFileUrl,
                        savePath, null, AppConfigManager.getInstance().accessToken, null, 10 * 60 * 1000)
                // Success needs HTTP status 200 and a non-empty second value. Anything else logs a
                // warning and the loop moves on to the next signature without retrying.
                if (result.first == 200 && !result.second.isNullOrEmpty()) {
                    continue
                }
                Log.w(logTag, "download signature failed:$downFileUrl");
            }
        }
    }

    /**
     * Sets the companion field, which getDbHelper then returns instead of fetching the default
     * helper.
     */
    fun initDbhelper(helper: DataBaseHelper){
        dbHelper = helper
    }

    /**
     * Returns 0 when no helper is available.
     */
    fun insert(table: String, content: ContentValues): Long {
        val dbHelper = getDbHelper() ?: return 0
        return dbHelper.insert(table, content)
    }

    /**
     * Only the my_private_info table is checked, whatever table the callers later write to.
     */
    fun isExitsByName(type: String): Boolean {
        val dbHelper = getDbHelper() ?: return false
        return dbHelper.isExistsByField("my_private_info", "my_private_info_type", type)
    }

    fun update(table: String, values: ContentValues, whereClause: String, whereArgs: Array<String>): Int {
        val dbHelper = getDbHelper() ?: return 0
        return dbHelper.update(table, values, whereClause, whereArgs)
    }


    /**
     * If DataBaseHelper.getDataBaseHelper() returns null, the field stays null and the next call
     * tries again.
     */
    private fun getDbHelper(): DataBaseHelper? {
        if (dbHelper == null) {
            dbHelper = DataBaseHelper.getDataBaseHelper()
        }
        return dbHelper
    }


    companion object {

        // Lazy
        private object  SingletonHolder {
            /**
             * The holder is initialised on first access of instance, and JVM class initialisation
             * runs it only once.
             */
            val INSTANCE:PrivateInfoManager  = PrivateInfoManager()
        }

        val instance: PrivateInfoManager
            get() {
                return SingletonHolder.INSTANCE
            }

        /**
         * Held in the companion, so it is shared by every PrivateInfoManager object rather than
         * owned by one.
         */
        private var dbHelper: DataBaseHelper? = null
        private const val logTag = "MyPrivateInfoManager"
    }

}
