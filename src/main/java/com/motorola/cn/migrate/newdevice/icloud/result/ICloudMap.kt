package com.motorola.cn.migrate.newdevice.icloud.result

import android.text.TextUtils
import android.util.Log

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Property map backed by a ConcurrentHashMap, so null keys and null values are never stored.
 */
open class ICloudMap : ICloudObject(), IMap {
    private val propMap: MutableMap<String, Any?>

    /**
     * Returns all property names to use it on [IMap.getProp]
     * and [IMap.hasProp].
     *
     * @return all property names, never `null`.
     */
    override val propNames: Array<String>
        get() {
            return propMap.keys.toTypedArray()
        }

    /**
     * Returns the [IMap] simple name.
     *
     * @return the map name, never `null`.
     */
    override val simpleName: String
        get() {
            return "SSMap"
        }

    /**
     * Removes all properties from this map.
     *
     * @return this map.
     */
    override fun clearProps(): IMap {
        propMap.clear()
        return this
    }

    /**
     * Returns the property assigned to a given name.
     *
     * @param propName property name.
     *
     * @return the property or `null` if it can not be found.
     */
    override fun getProp(propName: String?): Any? {
        // Null and empty names are never keys, so they always yield null without touching the map.
        return if (TextUtils.isEmpty(propName)) {
            null
        } else propMap[propName]
    }

    /**
     * Returns the property assigned to a given name and a given type.
     *
     * @param propName property name.
     * @param cls property class.
     *
     * @param <T> property type.
     * @return the property or `null` if it can not be found.
    </T> */
    override fun <T> getProp(propName: String?, cls: Class<T>): T? {
        var `object`: Any? = null

        // When cls is an instance check that passed, the cast below cannot fail; the catch only
        // guards against that.
        val flag = hasProp(propName, cls)

        if (flag) {
            try {
                `object` = cls.cast(getProp(propName))
            } catch (e: ClassCastException) {
                `object` = null
            }

        }

        return `object` as T?
    }

    /**
     * Tells if this store a property assigned to a given name.
     *
     * @param propName property name to search for.
     *
     * @return `true` if the property exists, otherwise `false`.
     */
    override fun hasProp(propName: String?): Boolean {
        return if (TextUtils.isEmpty(propName)) {
            false
        } else propMap.containsKey(propName)

    }

    /**
     * Tells if this map store a property assigned to a given name and a given type.
     *
     * @param propName property name to search for.
     * @param cls property class to search for. It returns properties of type [.getProp]
     * is an instance of this class.
     * @param <T> property type.
     *
     * @return `true` if the property exists, otherwise `false`.
    </T> */
    override fun <T> hasProp(propName: String?, cls: Class<T>?): Boolean {
        // A null cls falls back to a plain key check, so a present key passes regardless of type.
        return if (cls != null) cls.isInstance(getProp(propName)) else hasProp(propName)

    }

    /**
     * Removes the property with a given name.
     *
     * @param propName name of the property to remove.
     *
     * @return this map.
     */
    override fun removeProp(propName: String?): IMap {
        if (!TextUtils.isEmpty(propName)) {
            propMap.remove(propName)
        }
        return this
    }

    /**
     * Assigns a given property with a given name.
     * If the property is `null` then this assignment will have no effect.
     *
     * @param propName name to assign to the property value.
     * @param propValue property value to assign.
     *
     * @return this map.
     */
    override fun setProp(propName: String?, propValue: Any?): IMap {
        // Null or empty names and null values are ignored, because ConcurrentHashMap rejects
        // nulls; to clear a value use removeProp.
        if (!TextUtils.isEmpty(propName) && propValue != null) {
            propMap[propName!!] = propValue
        }
        return this
    }

    /**
     * Converts this object to a [JSONObject].
     *
     * @return a JSONObject representing this object, never `null`.
     */
    override fun toJsonObject(): JSONObject {
        val jsonObject = super.toJsonObject()

        try {
            val props = JSONObject()
            for (propName in propNames) {

                if (!TextUtils.isEmpty(propName)) {
                    val value = getProp(propName)
                    if (value == null) {
                        props.put(propName, JSONObject.NULL)
                    } else if (value is IObject) {
                        // Nested objects keep their JSON structure; every other value is flattened
                        // to its toString text.
                        props.put(propName, (value as IObject).toJsonObject())
                    } else {
                        props.put(propName, value.toString())
                    }
                }
            }
            // A JSONException drops the whole props object but keeps the id and name already
            // written.
            jsonObject.put("props", props)
        } catch (e: JSONException) {
            Log.e(tag, "[toJsonObject][exception=" + Log.getStackTraceString(e) + "]")
        }

        return jsonObject
    }

    companion object {

        /**
         * Creates a [IMap] from a given [IArg] list.
         *
         * @param args arguments to assign to the new map, `null` objects are ignored.
         *
         * @return a new map, never `null`.
         */
        fun fromArgs(vararg args: IArg?): IMap {
            val ssMap = ICloudMap()
            for (arg in args) {
                // Arguments with null values are skipped, matching setProp, which would ignore
                // them anyway.
                if (arg != null && !TextUtils.isEmpty(arg.getName()) && arg.hasValue()) {
                    ssMap.setProp(arg.getName(), arg.getValue())
                }
            }

            return ssMap
        }
    }

    /**
     * Constructor, it initializes this instance.
     */
    init {
        propMap = ConcurrentHashMap()
    }
}
