package cn.com.dratavo.a_common.app.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Gson wrapper whose parse and write calls give null instead of throwing.
 */
object GsonUtils {

    private val gson = Gson()

    fun <T> toJson(any: T?): String? {
        return try {
            gson.toJson(any)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun <T> jsonToBean(json: String?, cls: Class<T>): T? {
        return try {
            gson.fromJson(json, cls)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun <T> jsonToList(json: String?, type: Type): MutableList<T>? {
        return try {
            gson.fromJson<MutableList<T>>(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
