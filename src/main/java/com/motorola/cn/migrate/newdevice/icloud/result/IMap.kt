package com.motorola.cn.migrate.newdevice.icloud.result

/**
 * A map store properties having as key its property name.
 *
 */
interface IMap : IObject {
    /**
     * Returns all property names to use it on [.getProp]
     * and [.hasProp].
     *
     * @return all property names, never `null`.
     */
    val propNames: Array<String>

    /**
     * Removes all properties from this map.
     *
     * @return this map.
     */
    fun clearProps(): IMap

    /**
     * Returns the property assigned to a given name.
     *
     * @param propName property name.
     *
     * @return the property or `null` if it can not be found.
     */
    fun getProp(propName: String?): Any?

    /**
     * Returns the property assigned to a given name and a given type.
     *
     * @param propName property name.
     * @param cls property class.
     *
     * @param <T> property type.
     * @return the property or `null` if it can not be found.
    </T> */
    fun <T>getProp(propName: String?, cls: Class<T>): T?

    /**
     * Tells if this store a property assigned to a given name.
     *
     * @param propName property name to search for.
     *
     * @return `true` if the property exists, otherwise `false`.
     */
    fun hasProp(propName: String?): Boolean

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
    fun <T> hasProp(propName: String?, cls: Class<T>?): Boolean

    /**
     * Removes the property with a given name.
     *
     * @param propName name of the property to remove.
     *
     * @return this map.
     */
    fun removeProp(propName: String?): IMap

    /**
     * Assigns a given property with a given name.
     * If the property is `null` then this assignment will have no effect.
     *
     * @param propName name to assign to the property value.
     * @param propValue property value to assign.
     *
     * @return this map.
     */
    fun setProp(propName: String?, propValue: Any?): IMap
}
