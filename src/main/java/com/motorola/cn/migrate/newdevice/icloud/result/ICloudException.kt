package com.motorola.cn.migrate.newdevice.icloud.result

import java.io.IOException

/**
 * Wrapper class of [ICloudError].
 *
 * It includes the handling error code and extra data.
 *
 */
class ICloudException @JvmOverloads constructor(message: String?, override var error: Int = -1, override val extraData: Any? = null) :
    IOException(message), IException {
    private val serialVersionUID = 10L

    /**
     * Creates a new instance from a given [IError].
     * If the error parameter is `null` then function will return `null`.
     *
     * @param error error to convert.
     *
     * @return an [IException] or `null`.
     */
    fun fromError(error: IError?): IException? {
        // Only code and message are copied; the result object and other props are not carried
        // over.
        return if (error == null) null else ICloudException(error.message, error.code)
    }

    /**
     * Converts this exception to a [IError].
     *
     *
     * The resulting error is a clone of this error.
     *
     * @return a new error, never `null`.
     */
    override fun toError(): IError {
        // extraData becomes the result property; a null extraData leaves no result set.
        return ICloudError.create(error, this.message).setResult(extraData)
    }
}
