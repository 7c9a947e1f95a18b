/*
 * Builds org.json objects from a JSON file by streaming it through android.util.JsonReader, and
 * offers lookups that fall back to false, 0 or null. fromFile opens the file as UTF-8 and hands
 * the reader to readJSONObject. That method and readJSONArray recurse into each other for nested
 * values, and each call consumes one whole value including its closing bracket. Both readers peek
 * before they begin, so the reader must sit at the value's opening bracket; otherwise they log and
 * return null without consuming anything.
 */
package com.motorola.cn.migrate.brcore.ioscable.data

import android.util.JsonReader
import android.util.JsonToken

import com.motorola.cn.migrate.universal.DMLog

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

import okhttp3.internal.closeQuietly

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {

    private const val TAG = "JsonUtils"

    /**
     * Returns null for a null, missing or non-regular file, for a file whose top value is not an
     * object, and for any logged parse or I/O error. The readers are closed outermost first, and
     * closeQuietly swallows errors, so closing the inner stream again after its wrapper has closed
     * it does not throw.
     */
    fun fromFile(file: File?): JSONObject? {
        if(file == null) {
            return null
        }

        if(!file.exists() || !file.isFile) {
            DMLog.e(TAG, "fromFile the file: ${file.absolutePath} is not exist or not a file")
            return null
        }

        var fis : FileInputStream? = null
        var inputStreamReader : InputStreamReader? = null
        var bufferedReader : BufferedReader? = null
        var jsonReader : JsonReader? = null
        try {
            fis = FileInputStream(file)
            inputStreamReader = InputStreamReader(fis, Charsets.UTF_8)
            bufferedReader = BufferedReader(inputStreamReader)
            jsonReader = JsonReader(bufferedReader)
            return readJSONObject(jsonReader)
        } catch (e:Exception) {
            DMLog.e(TAG, "fromFile parse the file: ${file.absolutePath} exception: ${e.message}")
            return  null
        } finally {
            jsonReader?.closeQuietly()
            bufferedReader?.closeQuietly()
            inputStreamReader?.closeQuietly()
            fis?.closeQuietly()
        }
    }

    /**
     * Peeks without consuming, so the reader stays where it was; an I/O error during the peek is
     * logged and reported as false.
     */
    fun hasNextJSONObject(jsonReader: JsonReader): Boolean {
        return try {
            JsonToken.BEGIN_OBJECT == jsonReader.peek()
        } catch(e: IOException) {
            DMLog.e(TAG, "hasNextJSONObject exception: ${e.message}")
            false
        }
    }

    /**
     * Same contract as hasNextJSONObject, checking for an array start instead.
     */
    fun hasNextJSONArray(jsonReader: JsonReader): Boolean {
        var result = false
        try {
            if(JsonToken.BEGIN_ARRAY == jsonReader.peek()) {
                result = true
            }
        } catch (e: IOException) {
            DMLog.e(TAG, "hasNextJSONArray exception: ${e.message}")
        }
        return result
    }


    /**
     * Keeps the last name read in name, stores the next value under it, and then clears it. Nested
     * objects and arrays come from recursive calls. An array, object or null with no pending name
     * is still consumed but not stored. The loop ends once hasNext turns false at the closing
     * brace.
     */
    @Throws(IOException::class, JSONException::class)
    fun readJSONObject(jsonReader: JsonReader): JSONObject? {
        var name = ""
        var jsonToken: JsonToken? = null
        var endRead = false
        val result = JSONObject()
        if(!hasNextJSONObject(jsonReader)) {
            DMLog.e(TAG, "readJSONArray no begin object")
            return null
        }

        jsonReader.beginObject()
        while(!endRead) {
            if(jsonReader.hasNext()) {
                jsonToken = jsonReader.peek()
            } else {
                endRead = true
                continue
            }

            if(JsonToken.BEGIN_ARRAY == jsonToken) {
                val array = readJSONArray(jsonReader)
                if(name.isNotEmpty()) {
                    result.put(name, array)
                    name = ""
                }
            } else if(JsonToken.END_ARRAY == jsonToken) {
                continue
            } else if(JsonToken.BEGIN_OBJECT == jsonToken) {
                val jsonObject = readJSONObject(jsonReader)
                if(name.isNotEmpty()) {
                    result.put(name, jsonObject)
                    name = ""
                }
            } else if(JsonToken.END_OBJECT == jsonToken) {
                endRead = true
                continue
            } else if(JsonToken.NAME == jsonToken) {
                name = jsonReader.nextName()
            } else if(JsonToken.BOOLEAN == jsonToken) {
                if(name.isNotEmpty()) {
                    val value = jsonReader.nextBoolean()
                    result.put(name, value)
                    name = ""
                }
            } else if(JsonToken.NUMBER == jsonToken) {
                // Tries nextLong first, so 42 and also 1.0 are stored as Longs. For 1.5, nextLong
                // throws without consuming the token, and the nextDouble retry stores 1.5. nextInt
                // is reached only if both of those fail.
                if(name.isNotEmpty()) {
                    try {
                        result.put(name, jsonReader.nextLong())
                        name = ""
                    } catch(e: Exception) {
                        try {
                            result.put(name, jsonReader.nextDouble())
                            name = ""
                        } catch(e: Exception) {
                            try {
                                result.put(name, jsonReader.nextInt())
                                name = ""
                            } catch(e: Exception) {
                                // do nothing
                            }
                        }
                    }
                }
            } else if(JsonToken.STRING == jsonToken) {
                if(name.isNotEmpty()) {
                    val jsonString = jsonReader.nextString()
                    result.put(name, jsonString)
                    name = ""
                }
            } else if(JsonToken.NULL == jsonToken) {
                // nextNull consumes the token even without a name; JSONObject.NULL keeps an
                // explicit null key present in the result.
                jsonReader.nextNull()
                if(name.isNotEmpty()) {
                    result.put(name, JSONObject.NULL)
                    name = ""
                }
            } else if(JsonToken.END_DOCUMENT == jsonToken) {
                continue
            }
        }

        // Consumes the closing brace left by the loop, so the caller's reader resumes after this
        // object.
        jsonReader.endObject()
        return result
    }

    /**
     * Mirrors readJSONObject without names: every value is appended in reading order, with nested
     * arrays and objects filled by recursion.
     */
    @Throws(IOException::class, JSONException::class)
    fun readJSONArray(jsonReader: JsonReader): JSONArray? {
        var jsonToken: JsonToken? = null
        var endReadArray = false
        val result = JSONArray()
        if(!hasNextJSONArray(jsonReader)) {
            DMLog.e(TAG, "readJSONArray no begin array")
            return null
        }

        jsonReader.beginArray()
        while(!endReadArray) {
            if(jsonReader.hasNext()) {
                jsonToken = jsonReader.peek()
            } else {
                endReadArray = true
                continue
            }

            if(JsonToken.BEGIN_ARRAY == jsonToken) {
                val array = readJSONArray(jsonReader)
                result.put(array)
            } else if(JsonToken.END_ARRAY == jsonToken) {
                endReadArray = true
                continue
            } else if(JsonToken.BEGIN_OBJECT == jsonToken) {
                val jsonObject = readJSONObject(jsonReader)
                result.put(jsonObject)
            } else if(JsonToken.END_OBJECT == jsonToken) {
                continue
            } else if(JsonToken.NAME == jsonToken) {
                continue
            } else if(JsonToken.BOOLEAN == jsonToken) {
                val value = jsonReader.nextBoolean()
                result.put(value)
            } else if(JsonToken.NUMBER == jsonToken) {
                // The fallback order differs from readJSONObject. After nextLong fails, nextInt is
                // tried, and it also fails for a fractional value such as 2.5. nextDouble then
                // stores 2.5.
                try {
                    result.put(jsonReader.nextLong())
                } catch(e: Exception) {
                    // is not a long value
                    try {
                        result.put(jsonReader.nextInt())
                    } catch(e: Exception) {
                        result.put(jsonReader.nextDouble())
                    }
                }
            } else if(JsonToken.STRING == jsonToken) {
                val jsonString = jsonReader.nextString()
                result.put(jsonString)
            } else if(JsonToken.NULL == jsonToken) {
                jsonReader.nextNull()
                result.put(JSONObject.NULL)
            } else if(JsonToken.END_DOCUMENT == jsonToken) {
                continue
            }
        }

        // Consumes the closing bracket so the enclosing reader continues after this array.
        jsonReader.endArray()
        return result
    }

    /**
     * optBoolean gives false for a missing key or an unreadable value, and it accepts the strings
     * "true" and "false".
     */
    fun getBoolean(key: String, jsonObject: JSONObject): Boolean {
        try {
            return jsonObject.optBoolean(key)
        } catch (e: JSONException) {
            DMLog.e(TAG, "get boolean by key: $key from JSONObject exception: ${e.message}")
        }
        return false
    }

    /**
     * optInt gives 0 for a missing or non-numeric value; 3.9 is truncated to 3, and a numeric
     * string is parsed.
     */
    fun getInt(key: String, jsonObject: JSONObject): Int {
        try {
            return jsonObject.optInt(key)
        } catch(e: JSONException) {
            DMLog.e(TAG, "get int by key: $key from JSONObject exception: ${e.message}")
        }
        return 0
    }

    /**
     * Null when the key is missing or holds another type, so callers must check the result.
     */
    fun getJSONArray(key: String, jsonObject: JSONObject): JSONArray? {
        try {
            return jsonObject.optJSONArray(key)
        } catch(e: JSONException) {
            DMLog.e(TAG, "get json array by key: $key from JSONObject exception: ${e.message}")
        }
        return null
    }

    fun getJSONObject(key: String, jsonObject: JSONObject): JSONObject? {
        try {
            return jsonObject.optJSONObject(key)
        } catch(e: JSONException) {
            DMLog.e(TAG, "get json object by key: $key from JSONObject exception: ${e.message}")
        }
        return null
    }

    /**
     * Null for an index out of range or an element that is not an object, such as a
     * JSONObject.NULL appended by readJSONArray.
     */
    fun getJSONObject(jsonArray: JSONArray, index: Int): JSONObject? {
        try {
            return jsonArray.optJSONObject(index)
        } catch(e: JSONException) {
            DMLog.e(TAG, "get json object by index: $index from JSONArray exception: ${e.message}")
        }
        return null
    }
}
