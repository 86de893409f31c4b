/*
 * Persists login state, first-run and tip flags, pen MAC lists, account and phone histories,
 * version-update records, crash time and free-form strings in one MMKV instance, which each method
 * opens by ID on every call. Objects and lists are stored as JSON strings and parsed back on read,
 * and an empty or absent string is read as "nothing stored". The history lists (accounts, phones,
 * versions, pens) are updated by reading the whole list, removing entries that match the new one,
 * inserting the new one at index 0 and writing the whole list back, so the newest item comes first
 * and matches are not repeated. Login state has no separate flag: it is derived from the stored
 * user's jsessionid, which logout blanks.
 */
package cn.com.dratavo.a_common.app.util

import android.text.TextUtils

import cn.com.dratavo.a_common.data.model.bean.BluetoothDeviceWrapper
import cn.com.dratavo.a_common.data.model.bean.HistoryAccount
import cn.com.dratavo.a_common.data.model.bean.UserInfo

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

import me.hgj.jetpackmvvm.ext.util.toStringNotNull

/**
 * 保存数据的ID
 */
private const val MMKV_ID = "SmartHomework"

/**
 * 保存用户登录信息Key
 */
private const val USER = "User"

/**
 * 保存是否是第一次进入APP
 */
private const val FIRST = "first"

/**
 * 保存是否需要显示首页引导页
 */
private const val FIRST_GUIDE = "first_guide"

/**
 * 连接的手写笔的Mac
 */
private const val CONNECT_MAC = "connect_mac"

/**
 * 连接的手写笔
 */
private const val CONNECT_PEN = "connect_pen"

/**
 * 用户绑定的手写笔的Mac列表
 */
private const val USER_BIND_MAC_LIST = "user_bind_mac_list"

/**
 * 历史账号, 最新登录的账号放到最上面
 */
private const val HISTORY_ACCOUNT = "history_account"

/**
 * 历史手机号, 最新登录的手机号放到最上面
 */
private const val HISTORY_PHONE = "history_phone"

/**
 * 是否需要提示即将暂停录制
 */
private const val NEED_TIP_10S_ = "need_tip_10s_"

/**
 * 是否需要版本更新提示, 对于新的版本才需要提示一次
 */
private const val SHOW_VERSION_UPDATE = "show_version_update"

/**
 * 切换域名的日志
 */
private const val DEBUG_CHANGE_LOG = "debug_change_log"

/**
 * 上次崩溃的时间
 */
private const val LAST_CRASH_TIME = "last_crash_time"

/**
 * 是否需要在检查答案前提示
 */
private const val NEED_TIP_CHECK_ANSWER = "need_tip_check_answer"

/**
 * 是否停留在点阵预览页
 */
private const val JUMP_TO_DOT = "jump_to_dot"

/**
 * 通用类
 */
private const val COMMON_ = "common_"

/**
 * 是否已提示低电量
 */
private const val BATTERY_TIP_20 = "battery_tip_20"

/**
 * The only in-memory state is macValue; everything else is re-read from MMKV on each call.
 */
object CacheUtil {

    /**
     * 保存用户信息
     */
    fun setUser(userResponse: UserInfo?) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        if (userResponse == null) {
            // A null user is stored as an empty string rather than by removing the key, and
            // getUser's emptiness check then returns null.
            mmkv?.encode(USER, "")
        } else {
            // The assignment writes back onto the caller's object, so the argument itself is
            // changed before it is serialized.
            userResponse.lessonId = userResponse.lessonId.toStringNotNull()
            mmkv?.encode(USER, Gson().toJson(userResponse))
        }
    }

    /**
     * 获取用户信息
     */
    fun getUser(): UserInfo? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        val jsonObject = mmkv?.decodeString(USER)
        // Each call parses a new UserInfo, so changes to the returned object are not persisted
        // until they are passed to setUser.
        return if (!TextUtils.isEmpty(jsonObject)) {
            Gson().fromJson(jsonObject, UserInfo::class.java)
        } else {
            null
        }
    }


    /**
     * 退出登录
     */
    fun logout() {
        // With no stored user this does nothing, and the bound MAC list is not cleared either;
        // otherwise only jsessionid is blanked, so getUser still returns the rest of the record
        // after logout.
        val user = getUser()
        user?.run {
            jsessionid = ""
            setUser(this)
            setUserBindMacList(ArrayList())
        }
    }

    /**
     * 获取是否已登录
     */
    fun isLogin(): Boolean {
        val user = getUser()
        // After logout, getUser is non-null but jsessionid is empty, so this returns false.
        return user != null && !TextUtils.isEmpty(user.jsessionid)
    }

    /**
     * 获取是否第一次进入APP
     */
    fun isFirst(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // The default is true, so a fresh install reads as the first launch; an unavailable MMKV
        // instance reads as false.
        return mmkv != null && mmkv.decodeBool(FIRST, true)
    }

    /**
     * 设置是否第一次进入APP
     */
    fun setFirst(first: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // Returns MMKV's encode result, and false when the instance could not be opened.
        return mmkv != null && mmkv.encode(FIRST, first)
    }

    /**
     * 获取是否需要显示首页引导页
     */
    fun isFirstGuide(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv != null && mmkv.decodeBool(FIRST_GUIDE, true)
    }

    /**
     * 设置是否需要显示首页引导页
     */
    fun setFirstGuide(first: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv != null && mmkv.encode(FIRST_GUIDE, first)
    }


    /**
     * Holds the last MAC passed to setConnectMac in this process; it is empty until that call.
     */
    private var macValue = ""

    /**
     * 保存上次的连接的设备
     */
    fun setConnectMac(mac: String) {
        // The memory copy is set before storage, so getConnectMac returns it even if MMKV cannot
        // be opened.
        macValue = mac
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode(CONNECT_MAC, mac)
    }

    /**
     * 获取上次的连接的设备
     */
    fun getConnectMac(): String {
        // A non-empty cached MAC is returned without touching storage; only when it is empty is
        // the stored value read.
        if (!TextUtils.isEmpty(macValue)) {
            return macValue
        }
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeString(CONNECT_MAC, "").toStringNotNull()
    }

    /**
     * 记录用户绑定的手写笔的Mac列表
     */
    fun setUserBindMacList(macList: List<String>) {
        try {
            // If toJson yields null nothing is written, and an exception is printed and swallowed,
            // which leaves the previously stored list in place.
            val json = GsonUtils.toJson(macList)
            json?.run {
                val mmkv = MMKV.mmkvWithID(MMKV_ID)
                mmkv?.encode(USER_BIND_MAC_LIST, json)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取用户绑定的手写笔的Mac列表
     */
    fun getUserBindMacList(): List<String> {
        return try {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            val strPen = mmkv?.decodeString(USER_BIND_MAC_LIST)
            // A missing value, a null parse result and a thrown exception all give an empty list,
            // so callers never get null.
            if (TextUtils.isEmpty(strPen)) {
                ArrayList()
            } else {
                GsonUtils.jsonToList(strPen!!, object : TypeToken<List<String>>() {}.type)
                    ?: ArrayList()
            }
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /**
     * 保存历史账号
     */
    fun saveHistoryAccount(account: HistoryAccount) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        val history = mmkv?.decodeString(HISTORY_ACCOUNT)
        val list = if (TextUtils.isEmpty(history)) {
            ArrayList()
        } else {
            GsonUtils.jsonToList<HistoryAccount>(
                history!!,
                object : TypeToken<List<HistoryAccount>>() {}.type
            )!!
        }
        list.run {
            iterator().apply {
                while (hasNext()) {
                    val ac = next()
                    // An entry is replaced only when both accountName and userName match, whereas
                    // deleteAccount matches on accountName alone.
                    if (ac.accountName == account.accountName && ac.userName == account.userName) {
                        remove()
                    }
                }
            }
            // For example, stored [A, B, C] with B saved again becomes [B, A, C].
            add(0, account)
            mmkv?.encode(HISTORY_ACCOUNT, GsonUtils.toJson(list))
        }
    }

    /**
     * 获取历史账号
     */
    fun getHistoryAccounts(): MutableList<HistoryAccount> {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        val history = mmkv?.decodeString(HISTORY_ACCOUNT)
        return if (TextUtils.isEmpty(history)) {
            ArrayList()
        } else {
            GsonUtils.jsonToList<HistoryAccount>(
                history!!,
                object : TypeToken<List<HistoryAccount>>() {}.type
            )!!
        }
    }

    /**
     * 删除历史账号
     */
    fun deleteAccount(deleteAccount: HistoryAccount): MutableList<HistoryAccount>? {
        val list = getHistoryAccounts()
        list.run {
            iterator().apply {
                while (hasNext()) {
                    val ac = next()
                    // Every entry with this accountName is removed, whatever its userName.
                    if (ac.accountName == deleteAccount.accountName) {
                        remove()
                    }
                }
            }

            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv?.encode(HISTORY_ACCOUNT, GsonUtils.toJson(list))
            // Returns the list after removal; it is never null despite the nullable return type.
            return list
        }
    }

    /**
     * 保存历史手机号
     */
    fun saveHistoryPhone(phone: String) {
        // An empty phone is ignored and leaves the history unchanged.
        if (phone.isEmpty()) {
            return
        }
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        val history = mmkv?.decodeString(HISTORY_PHONE)
        val list = if (TextUtils.isEmpty(history)) {
            ArrayList()
        } else {
            GsonUtils.jsonToList<String>(history!!, object : TypeToken<List<String>>() {}.type)!!
        }
        list.run {
            iterator().apply {
                while (hasNext()) {
                    val ac = next()
                    if (ac == phone) {
                        remove()
                    }
                }
            }
            // For example, stored ["p1", "p2"] with "p2" saved again becomes ["p2", "p1"].
            add(0, phone)
            mmkv?.encode(HISTORY_PHONE, GsonUtils.toJson(list))
        }
    }

    /**
     * 获取历史手机号
     */
    fun getHistoryPhone(): MutableList<String> {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        val history = mmkv?.decodeString(HISTORY_PHONE)
        return if (TextUtils.isEmpty(history)) {
            ArrayList()
        } else {
            GsonUtils.jsonToList<String>(history!!, object : TypeToken<List<String>>() {}.type)!!
        }
    }

    /**
     * 删除历史手机号
     */
    fun deletePhone(deletePhone: String): MutableList<String>? {
        val list = getHistoryPhone()
        list.run {
            iterator().apply {
                while (hasNext()) {
                    val ac = next()
                    // Every copy equal to deletePhone is removed, and the shortened list is
                    // written back and returned.
                    if (ac == deletePhone) {
                        remove()
                    }
                }
            }

            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv?.encode(HISTORY_PHONE, GsonUtils.toJson(list))
            return list
        }
    }

    /**
     * 获取是否需要提示即将暂停录制
     */
    fun isNeedTip10S(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // The key is the prefix followed by the current userId, so each user keeps a separate
        // flag; with no stored user the bare prefix is used. The flag defaults to true.
        val userId = getUser()?.userId ?: ""
        return mmkv != null && mmkv.decodeBool("${NEED_TIP_10S_}$userId", true)
    }

    /**
     * 设置是否需要提示即将暂停录制
     */
    fun setNeedTip10S(isNeedTip10S: Boolean) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        val userId = getUser()?.userId ?: ""
        mmkv?.encode("${NEED_TIP_10S_}$userId", isNeedTip10S)
    }

    /**
     * 获取是否提示了低电量
     */
    fun getBatteryTip20(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // The default is false, so the low-battery tip counts as not yet shown until
        // saveBatteryTip20 stores true.
        return mmkv != null && mmkv.decodeBool(BATTERY_TIP_20, false)
    }

    /**
     * 保存是否提示了低电量
     */
    fun saveBatteryTip20(hasShowed: Boolean) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode(BATTERY_TIP_20, hasShowed)
    }


    /**
     * 是否需要弹出版本更新提示
     */
    fun isNeedShowUpdate(versionCode: String): Boolean {
        // An empty version never prompts; if nothing has been stored yet, every non-empty version
        // prompts.
        if (versionCode.isEmpty()) {
            return false
        }
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        val history = mmkv?.decodeString(SHOW_VERSION_UPDATE)
        if (history.isNullOrEmpty()) {
            return true
        }
        val list = GsonUtils.jsonToList<String>(history, object : TypeToken<List<String>>() {}.type)

        // This stays true until saveUpdateTip records this versionCode, so each version prompts
        // only until it is saved.
        return if (list.isNullOrEmpty()) {
            true
        } else {
            !list.contains(versionCode)
        }
    }

    /**
     * 保存版本更新提示
     */
    fun saveUpdateTip(versionCode: String) {
        if (versionCode.isEmpty()) {
            return
        }
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        val history = mmkv?.decodeString(SHOW_VERSION_UPDATE)
        val list = if (TextUtils.isEmpty(history)) {
            ArrayList()
        } else {
            GsonUtils.jsonToList<String>(history!!, object : TypeToken<List<String>>() {}.type)!!
        }
        list.run {
            iterator().apply {
                while (hasNext()) {
                    val ac = next()
                    if (ac == versionCode) {
                        remove()
                    }
                }
            }
            // A version that was already saved moves to the front instead of being added a second
            // time.
            add(0, versionCode)
            mmkv?.encode(SHOW_VERSION_UPDATE, GsonUtils.toJson(list))
        }
    }

    /**
     * 保存切换域名日志
     */
    fun saveDebugChangeIpList(list: List<String>?) {
        // Null or empty input leaves the stored log unchanged.
        if (list == null || list.size == 0) {
            return
        }
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // The whole stored log is replaced by the given list; nothing is appended.
        mmkv?.encode(DEBUG_CHANGE_LOG, GsonUtils.toJson(list))
    }

    /**
     * 获取切换域名日志列表
     */
    fun getDebugChangeIpList(): List<String>? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // When the key is absent, the default JSON array makes the parse yield an empty list.
        val history = mmkv?.decodeString(DEBUG_CHANGE_LOG, "[]")
        return GsonUtils.jsonToList(history.toString(), object : TypeToken<List<String>>() {}.type)
    }

    /**
     * 获取上次崩溃的时间
     */
    fun getLastCrashTime(): Long {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // Gives 0 when no time was ever saved or MMKV could not be opened.
        return mmkv?.decodeLong(LAST_CRASH_TIME, 0L) ?: 0L
    }

    /**
     * 保存上次的崩溃的时间
     */
    fun saveLastCrashTime(lastTime: Long) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode(LAST_CRASH_TIME, lastTime)
    }

    /**
     * 保存数据
     */
    fun saveValue(key: String, value: String) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // The prefix keeps free-form keys apart from the fixed keys, so saveValue("first", …)
        // writes "common_first" and does not touch the FIRST flag.
        mmkv?.encode(COMMON_ + key, value)

    }

    /**
     * 获取数据
     */
    fun getValue(key: String, defaultValue: String = ""): String {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // The caller's default is returned when the key is absent, and an empty string when MMKV
        // cannot be opened.
        return mmkv?.decodeString(COMMON_ + key, defaultValue) ?: ""
    }

    /**
     * 获取用户当前绑定的手写笔的Mac, 没有时为空字符串
     */
    fun getUserBindMac(): String {
        // The first entry of the bound list is taken as the current pen.
        return getUserBindMacList().firstOrNull().orEmpty()
    }

    /**
     * 保存连接过的手写笔, 最新的放到最上面; 新选中的笔会取消其它笔的选中
     */
    fun savePen(pen: BluetoothDeviceWrapper) {
        // The saved list is copied into a new mutable list before it is edited.
        val list = ArrayList<BluetoothDeviceWrapper>()
        getPenList()?.let { list.addAll(it) }
        // Any entry with the same mac is dropped, so saving a pen again replaces its old entry.
        list.removeAll { it.mac == pen.mac }
        // A checked pen unchecks every other saved pen, which makes it the only checked entry.
        if (pen.isChecked) {
            list.forEach { it.isChecked = false }
        }
        // For example, saved [P1, P2] with P2 saved again becomes [P2, P1].
        list.add(0, pen)
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode(CONNECT_PEN, GsonUtils.toJson(list))
    }

    /**
     * 获取连接过的手写笔, 没有保存过时为null
     */
    fun getPenList(): List<BluetoothDeviceWrapper>? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        val history = mmkv?.decodeString(CONNECT_PEN)
        // Returns null rather than an empty list when no pen has ever been saved.
        if (TextUtils.isEmpty(history)) {
            return null
        }
        return GsonUtils.jsonToList(history, object : TypeToken<List<BluetoothDeviceWrapper>>() {}.type)
    }

    /**
     * 获取是否需要在检查答案前提示
     */
    fun isNeedTipCheckAnswer(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv != null && mmkv.decodeBool(NEED_TIP_CHECK_ANSWER, true)
    }

    /**
     * 设置是否需要在检查答案前提示
     */
    fun setNeedTipCheckAnswer(needTip: Boolean) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode(NEED_TIP_CHECK_ANSWER, needTip)
    }

    /**
     * 记录是否停留在点阵预览页
     */
    fun setJumpToDot(jumpToDot: Boolean) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // Written here only; the flag defaults to nothing until this is called.
        mmkv?.encode(JUMP_TO_DOT, jumpToDot)
    }
}
