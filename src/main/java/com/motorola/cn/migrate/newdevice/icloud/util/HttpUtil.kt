/*
 * Builds and parses URL query strings and scans HTML text with regular expressions. It also
 * URL-encodes strings, parses GMT date strings, and checks whether the device has an active
 * network. The two query parsers fill a caller-supplied map in place after clearing it. Where
 * failures are caught, they are logged or printed and give empty or zero results.
 */
package com.motorola.cn.migrate.newdevice.icloud.util

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils

import com.motorola.cn.migrate.universal.DMLog

import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

@JvmName("bodyParamsOf")
fun Map<String, String>?.getBodyParams(): String = getBodyParams(this)

fun getBodyParams(bodyParams: Map<String, String>?): String {
    if (bodyParams.isNullOrEmpty()) return ""
    val buf = StringBuffer()
    var first = true
    // The "?" is written even if every entry is skipped, so {"a":"1","b":""} gives "?a=1". Keys
    // and values are appended without encoding.
    buf.append("?")
    for (key in bodyParams.keys) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(bodyParams[key])) {
            if (!first) buf.append("&")
            buf.append(key).append("=").append(bodyParams[key])
            if (first) first = false
        }
    }
    return buf.toString()
}

fun getHtmlList(str: String): ArrayList<String> {
    val htmlList = arrayListOf<String>()
    try {
        // Matches lazily from "<html" to the nearest ">". Because of DOTALL, a match can span line
        // breaks. Each opening html tag becomes one list entry.
        val pattern =
            Pattern.compile(String.format(Locale.ENGLISH, "%s.*?%s", "<html", ">"), Pattern.DOTALL)
        val matcher = pattern.matcher(str)
        while (matcher.find()) {
            matcher.group().takeIf { it.isNotEmpty() }?.let { htmlList.add(it) }
        }
    } catch (e: PatternSyntaxException) {
        e.printStackTrace()
    }
    return htmlList
}

fun getAttributeFromHtml(html: String, attrName: String): String {
    var result = ""
    if (html.isEmpty() || attrName.isEmpty()) return result
    // attrName goes into the regex unescaped, so regex metacharacters in the attribute name change
    // the pattern. Returns the value of the first attrName="…" or attrName='…' in html.
    val pattern =
        Pattern.compile(String.format(Locale.ENGLISH, "\\b%s=[\\s]*[\"'](.*?)[\"']", attrName))
    val matcher = pattern.matcher(html)
    // For example, `<html lang="en">` with "lang" yields "en". No match leaves "".
    if (matcher.find()) {
        result = matcher.group(1) ?: ""
    }
    return result
}

fun parseJson2Map(json: String?, map: LinkedHashMap<String, String>) {
    map.clear()
    if (json.isNullOrEmpty()) return
    // This call is outside the try. A malformed URL therefore throws to the caller after the map
    // has already been cleared.
    val query = URL(json).query
    if (query.isNullOrEmpty()) return
    try {
        val pairs = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }
        if (pairs.isEmpty()) return
        for (pair in pairs) {
            if (pair.isNullOrEmpty()) continue
            val idx =
                pair.split("=".toRegex()).dropLastWhile { it.isEmpty() }
            // Trailing empty parts are dropped, so "y=" splits to one part. In "x=1&y=&z=a=b",
            // only x=1 is kept.
            if (idx.size != 2) continue
            val key = URLDecoder.decode(idx[0], "UTF-8")
            val value = URLDecoder.decode(idx[1], "UTF-8") ?: ""
            if (!key.isNullOrEmpty()) {
                map[key] = value
            }
        }
    } catch (t: Throwable) {
        t.printStackTrace()
    }
}

fun encodeToFormUrlEncodedString(string: String?): String {
    if (string.isNullOrEmpty()) {
        DMLog.w(TAG, "encodeToFormUrlEncodedString data is null or empty")
        return string ?: ""
    }
    // On success the encoded form is returned, for example "a b&c" becomes "a+b%26c". On failure
    // the input is returned unchanged.
    runCatching {
        URLEncoder.encode(string, "UTF-8")
    }.onFailure {
        DMLog.w(TAG, "string = $string" + ",exception:" + it.printStackTrace())
    }.onSuccess {
        return it
    }
    return string
}

fun convertDateStringToEpochMillis(time: String, format: String): Long {
    val dateFormat = SimpleDateFormat(format, Locale.US)
    // The time is read as GMT, so "1970-01-02" with "yyyy-MM-dd" gives 86400000. A parse failure
    // gives 0.
    dateFormat.timeZone = TimeZone.getTimeZone("GMT")
    try {
        return dateFormat.parse(time)?.let { it.time } ?: 0
    } catch (e: ParseException) {
        e.printStackTrace()
        DMLog.e(TAG, "convertDateStringToEpochMillis($time, $format) ${e.message}")
    }
    return 0
}

fun hasNetwork(context: Context): Boolean {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Only checks that the active network reports capabilities. It does not test whether the
    // connection has internet access.
    return connectivity.getNetworkCapabilities(connectivity.activeNetwork) != null
}

fun parseUrl(url: String, map: HashMap<String, String>) {
    // An empty url returns before the map is cleared, and a malformed one is caught and logged. A
    // plain split keeps empty values, so "?a=1&b=" gives {a=1, b=""}.
    if (url.isEmpty()) return
    map.clear()
    runCatching {
        val query = URL(url).query
        if (query.isNullOrEmpty()) return
        val pairs = query.split("&")
        if (pairs.isEmpty()) return
        for (pair in pairs) {
            val idx = pair.split("=")
            if (idx.size != 2) continue
            val key = URLDecoder.decode(idx[0], "UTF-8")
            val value = URLDecoder.decode(idx[1], "UTF-8")
            if (!key.isNullOrEmpty()) {
                map[key] = value ?: ""
            }
        }
    }.onFailure {
        DMLog.e(TAG, "Parse URL error," + it.message)
    }
}

private const val TAG = "HttpUtil"
