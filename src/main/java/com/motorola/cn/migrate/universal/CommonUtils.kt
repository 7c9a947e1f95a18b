package com.motorola.cn.migrate.universal

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.Settings
import java.net.URLEncoder

/**
 * Shared helpers: the app's preference store, permission and version checks, and the identity
 * sent to the peer and to the filter-list API.
 */
object CommonUtils {
    const val TAG = "CommonUtils"
    private const val SP_NAME = "device_migration_preference"
    private const val KEY_IDENTIFIER = "key_device_identifier"

    private val sp: SharedPreferences
        get() = UniversalApp.INSTANCE.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** The stored value of [key], or [default] when it was never written; its type picks the getter. */
    @Suppress("UNCHECKED_CAST")
    fun <T> readSp(key: String, default: T): T = when (default) {
        is Boolean -> sp.getBoolean(key, default)
        is Long -> sp.getLong(key, default)
        is Int -> sp.getInt(key, default)
        is Float -> sp.getFloat(key, default)
        else -> sp.getString(key, default as String?)
    } as T

    fun writeSp(key: String, value: Any) {
        sp.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Long -> putLong(key, value)
                is Int -> putInt(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    fun removeSp(key: String) {
        sp.edit().remove(key).apply()
    }

    fun hasPermission(permission: String): Boolean =
        UniversalApp.INSTANCE.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun getCurrentVerCode(ctx: Context): Long =
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).longVersionCode

    /** Makes this install's identifier once; it stays the same across launches. */
    fun createIdentifier() {
        if (readSp(KEY_IDENTIFIER, "").isEmpty()) {
            writeSp(KEY_IDENTIFIER, "${System.currentTimeMillis()}${(1000..9999).random()}")
        }
    }

    fun getConnectedIdentifier(): String = readSp(KEY_IDENTIFIER, "")

    /** The device id the filter-list API knows this phone by; it is what RSAUtils signs. */
    fun getFilterApiDeviceID(): String =
        Settings.Secure.getString(UniversalApp.INSTANCE.contentResolver, Settings.Secure.ANDROID_ID)
            ?: getConnectedIdentifier()

    /** The query string of the filter-list request: the device id and its signature. */
    fun getFilterParams(sig: String): String =
        "?deviceId=" + URLEncoder.encode(getFilterApiDeviceID(), "UTF-8") +
            "&sign=" + URLEncoder.encode(sig, "UTF-8")
}
