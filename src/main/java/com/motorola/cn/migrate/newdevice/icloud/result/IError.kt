package com.motorola.cn.migrate.newdevice.icloud.result

/**
 * An error has error code and associated extra information.
 *
 */
interface IError : IMap {
    /**
     * Returns this error code, `0` means no error.
     *
     *
     * Returns `0` by default.
     *
     * @return current error code.
     * @see IError.setCode
     */
    /**
     * Assigns this error code with a given code.
     *
     * @param code error code value to assign.
     */
    var code: Int

    /**
     * Returns this error message.
     *
     * @return this error message, never `null`.
     *
     * @see IError.setMessage
     */
    val message: String

    /**
     * Returns the result object or [IMap.getProp] with the name [.KEY_RESULT_OBJECT].
     * If the result object is not set then it returns `null`.
     *
     * @return result object or `null`.
     */
    fun getResult(): Any?

    /**
     * Tells if this error is an error.
     *
     * @return `true` if this error is an error, otherwise `false`.
     */
    fun isError(): Boolean

    /**
     * Returns the result object or [IMap.getProp] with the name [.KEY_RESULT_OBJECT].
     * If the result object is not set or if its type is not the same, then it returns `null`.
     *
     * @param cls is the expected class.
     *
     * @param <T> class type.
     *
     * @return result object or `null`.
     */
    fun <T> getResult(cls: Class<T>): T?

    /**
     * Tells if this map has a result object.
     *
     * @return `true` if this map has a result object, otherwise `false`.
     */
    fun hasResult(): Boolean


    /**
     * Tells if this map has a result object with a given expected class type.
     *
     * @param cls is the expected class.
     * @param <T> class type.
     *
     * @return `true` if this map has a result object, otherwise `false`.
    </T> */
    fun <T> hasResult(cls: Class<T>): Boolean

    /**
     * Assigns a error message.
     *
     * @param message message to assign, it can be `null`.
     *
     * @see .getMessage
     */
    fun setMessage(message: String?): IError

    /**
     * Assigns a given object value as the result object to this map.
     * If a result object is already assigned, this new result replaces it.
     *
     * @param value value result to assign, a `null` value has no effect.
     */
    fun setResult(value: Any?): IError

    /**
     * Returns a new [ICloudException] whose information is based on this error.
     *
     * @return a new [java.io.IOException], never `null`.
     */
    fun toException(): ICloudException

    /**
     * Returns a [String] representation of this error.
     *
     * @return a [String], never `null`
     */
    fun toSimpleString(): String
}
