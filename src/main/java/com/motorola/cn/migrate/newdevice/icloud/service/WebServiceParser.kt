/*
 * Reads error details out of iCloud web-service JSON responses and picks build strings by app
 * name. getServerError copies whichever of four error arrays it finds under the single key
 * "service_errors". That is the key getErrorCode and getErrorMessage read, and they take only the
 * array's first entry.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil

import org.json.JSONObject

/**
 * This JVM name keeps the extension apart from the top-level getErrorCode(JSONObject?), whose JVM
 * signature it would otherwise share.
 */
@JvmName("errorCodeOf")
fun JSONObject?.getErrorCode(): Int = getErrorCode(this)

/**
 * Returns 0 for a null object, a missing or empty array, or a first entry that has no code.
 */
fun getErrorCode(jsonObject: JSONObject?): Int {
    if (jsonObject == null) return 0

    var error: JSONObject? = null
    val errorArray = JsonUtil.getJSONArray("service_errors", jsonObject)
    if (null == errorArray || errorArray.length() == 0) {
        return 0
    }
    error = JsonUtil.getJSONObject(errorArray, 0)
    if (null == error) {
        return 0
    }
    return JsonUtil.getInt("code", error) ?: 0
}

fun getErrorMessage(jsonObject: JSONObject?): String {
    if (jsonObject == null) return ""

    var error: JSONObject? = null
    val errorArray = JsonUtil.getJSONArray("service_errors", jsonObject)
    if (null == errorArray || errorArray.length() == 0) {
        return ""
    }
    error = JsonUtil.getJSONObject(errorArray, 0)

    if (null == error) {
        return ""
    }
    return JsonUtil.getString("message", error) ?: ""
}

/**
 * Keys are tried in this order, and the first one JsonUtil does not treat as null wins. If none
 * qualifies, the result is null.
 */
fun getServerError(jsonObject: JSONObject?): JSONObject? {
    if (jsonObject == null) return null

    if (!JsonUtil.isNullObject("service_errors", jsonObject)) {
        return getServiceError("service_errors", jsonObject)
    } else if (!JsonUtil.isNullObject("serviceErrors", jsonObject)) {
        return getServiceError("serviceErrors", jsonObject)
    } else if (!JsonUtil.isNullObject("validation_errors", jsonObject)) {
        return getServiceError("validation_errors", jsonObject)
    } else if (!JsonUtil.isNullObject("validationErrors", jsonObject)) {
        return getServiceError("validationErrors", jsonObject)
    }
    return null
}

/**
 * For example, {"validationErrors":[{"code":5}]} becomes {"service_errors":[{"code":5}]}, so
 * getErrorCode then returns 5.
 */
private fun getServiceError(errorType: String, jo: JSONObject): JSONObject? {
    val errors = JsonUtil.getJSONArray(errorType, jo) ?: return null

    return JSONObject().apply {
        JsonUtil.putJSONArray("service_errors", errors, this)
    }
}

/**
 * Only the exact lowercase names keynote, numbers and pages get their constants. Any other string
 * gets the default below, the same as in getCWPrivateMasteringNumber.
 */
fun getCWPrivateBuildNumber(str: String): String {
    if ("keynote" == str) {
        return ICloudConstant.KEYNOTE_CW_PRIVATE_BUILD_NUMBER
    } else if ("numbers" == str) {
        return ICloudConstant.NUMBERS_CW_PRIVATE_BUILD_NUMBER
    } else if ("pages" == str) {
        return ICloudConstant.PAGES_CW_PRIVATE_BUILD_NUMBER
    }

    return "12C155"
}

fun getCWPrivateMasteringNumber(str: String): String {
    if ("keynote" == str) {
        return ICloudConstant.KEYNOTE_CW_PRIVATE_MASTERING_NUMBER
    } else if ("numbers" == str) {
        return ICloudConstant.NUMBERS_CW_PRIVATE_MASTERING_NUMBER
    } else if ("pages" == str) {
        return ICloudConstant.PAGES_CW_PRIVATE_MASTERING_NUMBER
    }

    return "M12C155"
}
