/*
 * Wraps Android Base64 so that neither decoding nor encoding throws. Any failure is logged under
 * TAG and becomes an empty byte array or an empty string. Decoding uses DEFAULT flags, and
 * encoding uses NO_WRAP, so the output has no line breaks.
 */
package com.motorola.cn.migrate.newdevice.icloud.util

import android.util.Base64

import com.motorola.cn.migrate.universal.DMLog

import kotlin.text.Charsets

fun getBase64Decoded(str: String?): ByteArray {
    return try {
        Base64.decode(str, Base64.DEFAULT)
    } catch (exception: Exception) {
        DMLog.e(TAG, "getBase64Decoded - ${exception.message}")
        // A bad input yields an empty array here, so getBase64DecodedString then returns an empty
        // string.
        byteArrayOf()
    }
}

fun getBase64DecodedString(str: String?): String {
    return try {
        getBase64Decoded(str).toString(Charsets.UTF_8)
    } catch (exception: Exception) {
        DMLog.e(TAG, "getBase64DecodedString - ${exception.message}")
        ""
    }
}


@JvmName("base64EncodeToString")
fun ByteArray?.getBase64EncodeToString(): String = getBase64EncodeToString(this)

fun getBase64EncodeToString(bArr: ByteArray?): String {
    return try {
        Base64.encodeToString(bArr, Base64.NO_WRAP)
    } catch (exception: Exception) {
        DMLog.e(TAG, "getBase64EncodeToString - ${exception.message}")
        ""
    }
}

private const val TAG = "Base64Util"
