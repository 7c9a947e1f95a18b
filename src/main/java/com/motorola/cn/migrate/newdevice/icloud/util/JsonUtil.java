/*
 * Wraps org.json reads and writes so that missing keys, JSON nulls, empty keys and type mismatches
 * come back as null, false or a caller default instead of an exception, and parses JSON text or
 * OkHttp response bodies into org.json trees with Android's streaming JsonReader. Parsing flows
 * from readJsonObject and the two response readers into the mutually recursive readJSONObject and
 * readJSONArray. Those first call the check methods, which peek at the opening token without
 * consuming it. The response readers keep their result only when the document ends right after the
 * top-level value, and the byte-size helpers measure the UTF-8 form of a serialized tree.
 */
package com.motorola.cn.migrate.newdevice.icloud.util;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.motorola.cn.migrate.universal.DMLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no state, so calls need no setup or ordering between them.
 */
public class JsonUtil {

    /**
     * Tag for both the Log and DMLog messages written by these helpers.
     */
    public static final String TAG = "JsonUtil";

    /**
     * True when the object is null, the key is empty, the key is absent or it maps to
     * JSONObject.NULL; it gives the same answer as isNull below for every input.
     */
    public static boolean isNullObject(String key, JSONObject jsonResponse) {
        if (jsonResponse == null || TextUtils.isEmpty(key)) {
            return true;
        }
        return jsonResponse.isNull(key);
    }

    /**
     * A missing key or a JSON null gives null without logging. Only a value that is present but is
     * not an object is logged, for example key "a" in {"a":5}.
     */
    public static JSONObject getJSONObject(String key, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(key) || jsonObject.isNull(key)) {
            return null;
        }
        try {
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            Log.w(TAG, "[getJSONObject]Exception while getting the json object[key=" + key + "] value from the json array");
            return null;
        }
    }

    /**
     * Bounds are checked before the lookup, so an out-of-range index returns null silently; index
     * 3 on a three-element array returns null without touching the array.
     */
    public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
        if (jsonArray == null || index < 0 || index >= jsonArray.length()) {
            return null;
        }
        try {
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            Log.w(TAG, "[getJSONObject]Exception while getting the json object[index=" + index + "] value from the json array");
            return null;
        }
    }

    public static JSONArray getJSONArray(String key, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(key) || jsonObject.isNull(key)) {
            return null;
        }
        try {
            return jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            Log.w(TAG, "[getJSONArray]Exception while getting the json array object [key=\"+str+\"] value from the json object");
            return null;
        }
    }

    /**
     * A number or numeric string that JSONObject can coerce comes back boxed, while a value like
     * "abc" is logged and yields null. Callers must null-check before unboxing.
     */
    public static Integer getInt(String key, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(key) || jsonObject.isNull(key)) {
            return null;
        }
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            Log.w(TAG, "[getInt]Exception while getting the [key=" + key + "] int value from the json object");
            return null;
        }
    }

    /**
     * There is no explicit bounds check here because JSONArray.isNull treats an out-of-range or
     * negative index as null, so such an index returns null without logging.
     */
    public static Integer getInt(int index, JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0 || jsonArray.isNull(index)) {
            return null;
        }
        try {
            return jsonArray.getInt(index);
        } catch (JSONException e) {
            Log.w(TAG, "[getString]Exception while getting the [index=" + index + "] string value from the json object");
            return null;
        }
    }

    /**
     * Missing keys and JSON null both map to false, so a false result cannot tell absence from an
     * explicit false; getBoolean returns null for those cases instead.
     */
    public static boolean optBoolean(String key, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(key) || jsonObject.isNull(key)) {
            return false;
        }
        return jsonObject.optBoolean(key, false);
    }

    /**
     * JSON null is turned into defaultValue before optString runs, so callers never get text made
     * from JSONObject.NULL. Non-string values come back as their string form, for example 5 as
     * "5".
     */
    public static String optString(String key, String defaultValue, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (jsonObject.isNull(key)) {
            return defaultValue;
        }
        return jsonObject.optString(key, defaultValue);
    }

    /**
     * The boxed result separates a missing key or JSON null (null) from an explicit false. A value
     * that is neither a boolean nor a string JSONObject can coerce is logged and gives null.
     */
    public static Boolean getBoolean(String key, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(key) || jsonObject.isNull(key)) {
            return null;
        }
        try {
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            Log.w(TAG, "[getLong]Exception while getting the [key=" + key + "] string value from the json object");
            return null;
        }
    }

    /**
     * A value JSONObject cannot coerce to a long, such as "abc", is logged and yields null;
     * absence and JSON null also give null, so unboxing needs a null check.
     */
    public static Long getLong(String key, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(key) || jsonObject.isNull(key)) {
            return null;
        }
        try {
            return jsonObject.getLong(key);
        } catch (JSONException e) {
            Log.w(TAG, "[getLong]Exception while getting the [key=" + key + "] string value from the json object");
            return null;
        }
    }

    /**
     * JSONObject.getString turns numbers and booleans into text, so {"n":7} gives "7"; null comes
     * back only for a null object, an empty key, a missing key or a JSON null.
     */
    public static String getString(String key, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(key) || jsonObject.isNull(key)) {
            return null;
        }
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            Log.w(TAG, "[getString]Exception while getting the [key=" + key + "] string value from the json object");
            return null;
        }
    }

    /**
     * As with the index form of getInt, an out-of-range index is reported by isNull and gives null
     * without reaching getString.
     */
    public static String getString(int index, JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0 || jsonArray.isNull(index)) {
            return null;
        }
        try {
            return jsonArray.getString(index);
        } catch (JSONException e) {
            Log.w(TAG, "[getString]Exception while getting the [index=" + index + "] string value from the json object");
            return null;
        }
    }

    /**
     * Gives the same result as optString above for every input: defaultValue on a null object,
     * empty key, missing key or JSON null.
     */
    public static String getString(String key, String defaultValue, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        } else if (jsonObject.isNull(key)) {
            return defaultValue;
        } else {
            return jsonObject.optString(key, defaultValue);
        }
    }

    /**
     * Reports success as a boolean instead of throwing, and an empty key is refused. A null value
     * makes JSONObject.put remove the key rather than store JSON null.
     */
    public static boolean putString(String key, String value, JSONObject jsonObject) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            jsonObject.put(key, value);
            return true;
        } catch (JSONException e) {
            Log.w(TAG, "Exception while putting a string value [key=" + key + "] int the json object");
            return false;
        }
    }

    /**
     * Overwrites any existing mapping for the key and returns false instead of throwing.
     */
    public static boolean putBoolean(String key, boolean value, JSONObject jsonObject) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            jsonObject.put(key, value);
            return true;
        } catch (JSONException e) {
            Log.w(TAG, "[putBoolean]Exception while putting a boolean value [key=" + key + "] into the json object");
            return false;
        }
    }

    /**
     * Overwrites any existing mapping for the key and returns false instead of throwing.
     */
    public static boolean putInt(String key, int value, JSONObject jsonObject) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            jsonObject.put(key, value);
            return true;
        } catch (JSONException e) {
            Log.w(TAG, "[putInt]Exception while putting a int value [key=" + key + "] into the json object");
            return false;
        }
    }

    /**
     * A null parent or an empty key is ignored silently. A null value removes the key from parent
     * instead of storing JSON null.
     */
    public static void putJSONObject(String key, JSONObject value, JSONObject parent) {
        if (parent == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            parent.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "[putJSONObject]Exception while putting a json array value [key=" + key + "] into the json object");
        }
    }

    /**
     * Same guards as putJSONObject; a null array value removes the key from parent.
     */
    public static void putJSONArray(String key, JSONArray value, JSONObject parent) {
        if (parent == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            parent.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "[putJSONArray]Exception while putting a json array value [key=" + key + "] into the json object");
        }
    }

    /**
     * Null objects are skipped, so this never appends a null element to the array.
     */
    public static void putJSONObject(JSONArray array, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        array.put(jsonObject);
    }

    /**
     * Gives the same answer as isNullObject for every input.
     */
    public static boolean isNull(String key, JSONObject jsonResponse) {
        if (jsonResponse == null || TextUtils.isEmpty(key)) {
            return true;
        }
        return jsonResponse.isNull(key);
    }

    /**
     * Returns null for empty text, for text whose first token is not an object such as "[1]", or
     * on any exception. Because readJSONObject catches its own read errors, truncated text such as
     * {"a":1, yields the partial object {"a":1}. Unlike getResponseJSONObject, it does not check
     * for content after the object.
     */
    public static JSONObject readJsonObject(final String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            StringReader reader = new StringReader(jsonString);
            final JsonReader jsonReader = new JsonReader(reader);
            JSONObject object = readJSONObject(jsonReader);
            jsonReader.close();
            return object;
        } catch (Exception e) {
            DMLog.INSTANCE.d(TAG, "Exception : " + e.getMessage());
        }
        return null;
    }

    /**
     * Decodes the body stream as UTF-8 and parses it with a streaming JsonReader, so the body is
     * not first buffered as one string.
     */
    public static JSONArray getResponseJsonArray(ResponseBody bodyByte) {
        if (bodyByte == null) {
            return null;
        }
        InputStream mInputStream = bodyByte.byteStream();
        JSONArray mJSONArray = null;
        try {
            InputStreamReader mInputReader = new InputStreamReader(mInputStream, "UTF-8");
            JsonReader mResponseReader = new JsonReader(mInputReader);
            mJSONArray = readJSONArray(mResponseReader);
            // Anything after the array, such as the x in "[1]x", means the body is not a single
            // array. Whether the reader reports it as a token or throws, the result is null. A
            // body that does not start with '[' also ends as null here.
            if (mResponseReader.peek() != JsonToken.END_DOCUMENT) {
                mJSONArray = null;
            }
            mResponseReader.close();
            mInputReader.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            return null;
        }
        try {
            mInputStream.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        return mJSONArray;
    }

    /**
     * Follows the same flow as getResponseJsonArray but expects a top-level object, and it closes
     * the byte stream inside the try.
     */
    public static JSONObject getResponseJSONObject(ResponseBody bodyByte) {
        if (bodyByte == null) {
            return null;
        }
        InputStream mInputStream = bodyByte.byteStream();
        JSONObject mJSONObject = null;
        InputStreamReader mInputReader;
        JsonReader mResponseReader;
        try {
            mInputReader = new InputStreamReader(mInputStream, "UTF-8");
            mResponseReader = new JsonReader(mInputReader);
            JSONObject parsed = readJSONObject(mResponseReader);
            // The parsed object is kept only when it is the whole document. A body that is not an
            // object, or one with trailing content, leaves the result null.
            if (mResponseReader.peek() == JsonToken.END_DOCUMENT) {
                mJSONObject = parsed;
            }
            mResponseReader.close();
            mInputReader.close();
            mInputStream.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            // If the failure happens while closing, mJSONObject is already set, so a fully parsed
            // object can still be returned from this branch.
            return mJSONObject;
        }

        return mJSONObject;
    }

    /**
     * Expects the reader to be positioned on '[' and otherwise returns null without consuming
     * anything. Elements are appended in document order, and nested arrays and objects are read by
     * recursion, which leaves the reader just past each one.
     */
    public static JSONArray readJSONArray(JsonReader jsonReader) {
        JSONArray jsonArray = new JSONArray();
        if (!checkJsonArrayReader(jsonReader)) {
            return null;
        }

        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.BEGIN_ARRAY.equals(jsonToken)) {
                    jsonArray.put(readJSONArray(jsonReader));
                } else if (JsonToken.END_ARRAY.equals(jsonToken)) {
                    Log.i(TAG, "readJSONArray end of JSONArray");
                    break;
                } else if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {
                    jsonArray.put(readJSONObject(jsonReader));
                } else if (JsonToken.END_OBJECT.equals(jsonToken)) {
                    Log.i(TAG, "readJSONArray END_OBJECT?");
                } else if (JsonToken.NAME.equals(jsonToken)) {
                    Log.i(TAG, "readJSONArray NAME? " + jsonReader.nextName());
                } else if (JsonToken.BOOLEAN.equals(jsonToken)) {
                    jsonArray.put(jsonReader.nextBoolean());
                } else if (JsonToken.NUMBER.equals(jsonToken)) {
                    // Tries long first, then int, then double. A failed read leaves the token in
                    // place for the next attempt, so 42 is stored as a Long and 1.5 fails both
                    // integer reads and is stored as the Double 1.5.
                    try {
                        jsonArray.put(jsonReader.nextLong());
                    } catch (Exception e1) {
                        try {
                            jsonArray.put(jsonReader.nextInt());
                        } catch (Exception e2) {
                            jsonArray.put(jsonReader.nextDouble());
                        }
                    }
                } else if (JsonToken.STRING.equals(jsonToken)) {
                    jsonArray.put(jsonReader.nextString());
                } else if (JsonToken.NULL.equals(jsonToken)) {
                    // The null token has to be consumed before JSONObject.NULL is stored;
                    // otherwise the loop would keep peeking the same token.
                    jsonReader.nextNull();
                    jsonArray.put(JSONObject.NULL);
                } else if (JsonToken.END_DOCUMENT.equals(jsonToken)) {
                    Log.i(TAG, "readJSONArray end of document");
                } else {
                    Log.i(TAG, "readJSONArray unknown element " + jsonToken);
                }
            }
            // Consumes the closing ']' so the caller's reader moves on to whatever follows this
            // array.
            jsonReader.endArray();

            return jsonArray;
        } catch (Exception e) {
            // Any exception stops the loop early, and the elements appended so far are returned
            // instead of null.
            DMLog.INSTANCE.d(TAG, "Exception : " + e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Builds the object by pairing each NAME token with the value token after it. Like
     * readJSONArray, it returns null without consuming anything when the reader is not on '{'.
     */
    public static JSONObject readJSONObject(JsonReader jsonReader) {
        JSONObject object = new JSONObject();
        try {
            if (!checkJsonObjectReader(jsonReader)) {
                return null;
            }

            // Holds the key from the last NAME token so the next value branch can store its value
            // under it.
            String name = null;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken jsonToken = jsonReader.peek();
                if (JsonToken.BEGIN_ARRAY.equals(jsonToken)) {
                    // The nested array is always read in full, even with no pending name, so the
                    // reader stays in step with the document.
                    JSONArray jsonArray = readJSONArray(jsonReader);
                    if (name != null) {
                        object.put(name, jsonArray);
                        name = null;
                        continue;
                    } else {
                        Log.w(TAG, "readJSONObject no name something wrong " + jsonArray);
                        continue;
                    }
                } else if (JsonToken.END_ARRAY.equals(jsonToken)) {
                    Log.i(TAG, "readJSONObject END_ARRAY?" + name);
                } else if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {
                    JSONObject subObject = readJSONObject(jsonReader);
                    if (name != null) {
                        object.put(name, subObject);
                        name = null;
                        continue;
                    } else {
                        Log.i(TAG, "readJSONObject no name something wrong %s" + subObject);
                        continue;
                    }
                } else if (JsonToken.END_OBJECT.equals(jsonToken)) {
                    Log.i(TAG, "readJSONObject end of JSONObject");
                    break;
                } else if (JsonToken.NAME.equals(jsonToken)) {
                    // Keys are not checked for duplicates, so a repeated key is stored again and
                    // the later value replaces the earlier one.
                    name = jsonReader.nextName();
                } else if (JsonToken.BOOLEAN.equals(jsonToken)) {
                    if (name != null) {
                        object.put(name, jsonReader.nextBoolean());
                        name = null;
                        continue;
                    } else {
                        // A value with no pending name is still read, which moves the reader past
                        // it, and it is only logged, not stored.
                        Log.i(TAG, "readJSONObject no name something wrong " + jsonReader.nextBoolean());
                        continue;
                    }
                } else if (JsonToken.NUMBER.equals(jsonToken)) {
                    // Named numbers try long, then double, then int. For {"t":2.5}, nextLong fails
                    // without consuming the token and the Double 2.5 is stored.
                    if (name != null) {
                        try {
                            object.put(name, jsonReader.nextLong());
                            name = null;
                            continue;
                        } catch (Exception e1) {
                            try {
                                object.put(name, jsonReader.nextDouble());
                                continue;
                            } catch (Exception e2) {
                                object.put(name, jsonReader.nextInt());
                                continue;
                            }
                        }
                    } else {
                        // Unnamed numbers go through the same fallback reads only to consume the
                        // token, so parsing stays aligned.
                        Number temp;
                        try {
                            temp = jsonReader.nextLong();
                        } catch (Exception e1) {
                            try {
                                temp = jsonReader.nextInt();
                            } catch (Exception e2) {
                                temp = jsonReader.nextDouble();
                            }
                        }
                        Log.i(TAG, "readJSONObject no name something wrong " + temp);
                        continue;
                    }
                } else if (JsonToken.STRING.equals(jsonToken)) {
                    if (name != null) {
                        object.put(name, jsonReader.nextString());
                        name = null;
                        continue;
                    } else {
                        Log.i(TAG, "readJSONObject no name something wrong " + jsonReader.nextString());
                        continue;
                    }
                } else if (JsonToken.NULL.equals(jsonToken)) {
                    // The null token is consumed before the name check so the reader advances in
                    // both branches.
                    jsonReader.nextNull();
                    if (name != null) {
                        object.put(name, JSONObject.NULL);
                        name = null;
                        continue;
                    } else {
                        Log.i(TAG, "readJSONObject no name something wrong");
                        continue;
                    }
                } else if (JsonToken.END_DOCUMENT.equals(jsonToken)) {
                    Log.i(TAG, "readJSONObject end of document");
                } else {
                    Log.i(TAG, "readJSONObject unknown element " + jsonToken);
                }
            }
            jsonReader.endObject();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Uses peek, which does not consume, so readJSONArray can call beginArray right after. An I/O
     * error while peeking counts as not an array.
     */
    public static boolean checkJsonArrayReader(JsonReader jsonReader) {
        try {
            JsonToken tk = jsonReader.peek();
            if (!JsonToken.BEGIN_ARRAY.equals(tk)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Peeks without consuming so readJSONObject can call beginObject next. An I/O error counts as
     * not an object.
     */
    public static boolean checkJsonObjectReader(JsonReader jsonReader) {
        try {
            JsonToken tk = jsonReader.peek();
            if (!JsonToken.BEGIN_OBJECT.equals(tk)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Counts the UTF-8 bytes of the compact toString form, which is more than its character count
     * when non-ASCII text is present. For example {"k":1} gives 7, and a null object gives 0.
     */
    public static int getJsonObjectByteSize(final JSONObject object) {
        if (object != null) {
            return object.toString().getBytes(StandardCharsets.UTF_8).length;
        }
        return 0;
    }

    /**
     * Measures an array the same way, widened to long; [1,2] gives 5, and a null array gives 0.
     */
    public static long getJsonObjectByteSize(final JSONArray object) {
        if (object != null) {
            return object.toString().getBytes(StandardCharsets.UTF_8).length;
        }
        return 0;
    }
}
