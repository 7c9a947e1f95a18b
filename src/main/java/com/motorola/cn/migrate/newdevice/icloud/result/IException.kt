package com.motorola.cn.migrate.newdevice.icloud.result

/**
 * An [IError] can be transparently converted to [IException].
 *
 */
interface IException {
    /**
     * Returns the exception error code.
     *
     * @return the error code.
     */
    val error: Int

    /**
     * Returns the extra object stored in this exception.
     * It can be `null`.
     *
     * @return the extra object.
     */
    val extraData: Any?

    /**
     * Converts this exception to a [IError].
     *
     *
     * The resulting error is a clone of this error.
     *
     * @return a new error, never `null`.
     */
    fun toError(): IError
}
