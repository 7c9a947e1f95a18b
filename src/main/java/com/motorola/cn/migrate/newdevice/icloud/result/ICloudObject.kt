package com.motorola.cn.migrate.newdevice.icloud.result

import android.text.TextUtils
import android.util.Log

import org.json.JSONException
import org.json.JSONObject

/**
 * Encapsulation of a [JSONObject].
 * This is the base class for all objects that are needed to be convertible to a [JSONObject].
 *
 */
open class ICloudObject : IObject {
    /**
     * Each instance gets a fresh id from IdGenerator at construction, and equals(IObject) compares
     * only this id.
     */
    final override val id: Int

    private val rawName: String

    /**
     * Returns this object name.
     *
     * @return this object name, never `null`.
     */
    override val name: String
        get() {
            // Never null, so logging and JSON output need no null checks.
            return if (TextUtils.isEmpty(rawName)) {
                ""
            } else rawName

        }

    /**
     * Returns this object simple name.
     *
     * @return the object class simple name, never `null`.
     */
    override val simpleName: String
        get() {
            return javaClass.simpleName
        }

    /**
     * Returns the object tag to use it in logging.
     *
     * @return the object tag, never `null`.
     */
    override val tag: String
        get() {
            // Every log line from these classes is prefixed with the same marker followed by the
            // class simple name.
            return "ICloud[MotoMover]" + simpleName
        }

    /**
     * Returns a [String] representation of this object.
     *
     * @return a string representation of this object.
     */
    override fun toString(): String {
        val str: String

        try {
            // Indented by four spaces per level; on a JSON failure an empty string is returned
            // instead of throwing.
            str = toJsonObject().toString(4)
        } catch (e: JSONException) {
            Log.e(tag, "[toString][exception=" + Log.getStackTraceString(e) + "]")
            return ""
        }

        return str
    }

    /**
     * Converts this object to a [JSONObject].
     *
     * @return a JSONObject representing this object, never `null`.
     */
    override fun toJsonObject(): JSONObject {
        val jsonObject = JSONObject()

        try {
            jsonObject.put("id", id)
            // The full class name is stored, set once in init from javaClass.name.
            jsonObject.put("name", if (TextUtils.isEmpty(rawName)) "" else rawName)
        } catch (e: JSONException) {
            Log.e(tag, "[toJsonObject][exception=" + Log.getStackTraceString(e) + "]")
        }

        return jsonObject
    }

    /**
     * Tells if a given object is the same as this one.
     * Two objects are equals if they have the same object identification.
     *
     * @param obj another object to compare to this object.
     *
     * @return `true` if both objects are the same, otherwise `false`.
     */
    override fun equals(obj: IObject?): Boolean {
        var flag = false
        // Only the ids are compared, so two objects with identical content but different ids are
        // not equal.
        if (obj != null && id == obj.id) {
            flag = true
        }
        return flag
    }

    /**
     * Constructor, it assigns a unique identification to this object.
     */
    init {
        id = IdGenerator.INSTANCE.get()
        val name = javaClass.name

        rawName = if (TextUtils.isEmpty(name)) "" else name
    }
}
