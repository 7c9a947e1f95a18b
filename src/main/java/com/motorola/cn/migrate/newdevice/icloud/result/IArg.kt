/*
 * Declares a named argument whose optional value can be read untyped or checked against a class.
 */
package com.motorola.cn.migrate.newdevice.icloud.result

interface IArg {
    fun getValue(): Any?

    fun getName(): String?

    fun <T> getValue(cls: Class<T>): T?

    fun hasValue(): Boolean

    fun <T> hasValue(cls: Class<T>?): Boolean
}
