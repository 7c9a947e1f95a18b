package com.motorola.cn.migrate.newdevice.icloud.result

import org.json.JSONObject

/**
 * It interface represents any object convertible to [JSONObject].
 *
 */
interface IObject {


    /**
     * Returns this object identification.
     *
     * @return the object identification.
     */
    val id: Int

    /**
     * Returns this object name.
     *
     * @return this object name, never `null`.
     */
    val name: String

    /**
     * Returns this object simple name.
     *
     * @return the object class simple name, never `null`.
     */
    val simpleName: String


    /**
     * Returns the object tag to use it in logging.
     *
     * @return the object tag, never `null`.
     */
    val tag: String

    /**
     * Converts this object to a [JSONObject].
     *
     * @return a JSONObject representing this object, never `null`.
     */
    fun toJsonObject(): JSONObject

    /**
     * Redeclared so implementations must supply their own string form.
     */
    override fun toString(): String

    /**
     * Tells if a given object is the same as this one.
     * Two objects are equals if they have the same object identification.
     *
     * @param obj another object to compare to this object.
     *
     * @return `true` if both objects are the same, otherwise `false`.
     */
    fun equals(obj: IObject?): Boolean
}
