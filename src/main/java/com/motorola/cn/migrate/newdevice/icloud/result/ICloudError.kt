package com.motorola.cn.migrate.newdevice.icloud.result

import android.text.TextUtils
import android.util.Log

import org.json.JSONException
import org.json.JSONObject

/**
 * An error is a property map plus a code and message; code 0 means no error.
 */
class ICloudError(override var code: Int = 0, private var errorMessage: String? = null) : ICloudMap(), IError {

    override val message: String get() {
        // Never returns null, so callers need no null check on the message.
        return if (errorMessage.isNullOrEmpty()) "" else errorMessage!!
    }

    /**
     * Gets the [ICloudError] simple name.
     *
     * @return the error name, never `null`.
     */
    override val simpleName: String
        get() {
            return "ICloudError"
        }

    override fun getResult(): Any? {
        return getProp(KEY_RESULT_OBJECT)
    }

    override fun <T> getResult(cls: Class<T>): T? {
        if (hasResult(cls)) {
            return cls.cast(getProp(KEY_RESULT_OBJECT))
        }

        return null
    }

    override fun hasResult(): Boolean {
        return hasProp(KEY_RESULT_OBJECT)
    }

    override fun <T> hasResult(cls: Class<T>): Boolean {
        // A missing result is null and so is never an instance, giving false.
        return cls.isInstance(getProp(KEY_RESULT_OBJECT))
    }

    override fun isError(): Boolean {
        // Any non-zero code, negative ones included, counts as an error.
        return code != 0
    }

    override fun setMessage(str: String?): IError {
        // Null is stored as an empty string, so a later getMessage and toException see "" rather
        // than null.
        errorMessage = if (str.isNullOrEmpty()) "" else str
        return this
    }

    override fun setResult(obj: Any?): IError {
        // setProp ignores null, so passing null leaves any earlier result in place rather than
        // clearing it.
        setProp(KEY_RESULT_OBJECT, obj)
        return this
    }

    /**
     * Returns a new [ICloudException] whose information is based on this error.
     *
     * @return a new [java.io.IOException], never `null`.
     */
    override fun toException(): ICloudException {
        // The exception carries the code and message but not the result object held in the props.
        return ICloudException(errorMessage ?: "", code)
    }

    /**
     * Converts this object to a [JSONObject].
     *
     * @return a JSONObject representing this object, never `null`.
     */
    override fun toJsonObject(): JSONObject {
        val jsonObject = super.toJsonObject()

        try {
            jsonObject.put("code", code)
            // A null message is written as JSON null rather than omitted, so the key is always
            // present.
            jsonObject.put("message", if (errorMessage != null) errorMessage else JSONObject.NULL)
        } catch (e: JSONException) {
            Log.e(tag, "[toJsonObject][exception=" + Log.getStackTraceString(e) + "]")
        }

        return jsonObject
    }

    /**
     * Returns a [String] representation of this error.
     *
     * @return a [String], never `null`
     */
    override fun toSimpleString(): String {
        return "{code=" + code + ", message=" + errorMessage + "}"
    }

    companion object {

        const val KEY_RESULT_OBJECT = "result_object"

        /**
         * No error constant, its message is empty.
         */
        val NO_ERROR_WITH_NO_MESSAGE = create(0)

        /**
         * Creates a new error with a given code and a given message.
         *
         * @param code error code to assign to the new error.
         * @param message error message ot assign to the new error.
         *
         * @return the new error.
         */
        fun create(code: Int, message: String?): ICloudError {
            return ICloudError(code, message)
        }

        /**
         * Creates a new error with a given code and an empty message.
         *
         * @param code error code to assign to the new error.
         *
         * @return the new error.
         */
        fun create(code: Int): ICloudError {
            return create(code, "")
        }

        /**
         * Creates a no-error with a given message.
         *
         * @param message no-error message.
         *
         * @return the new no-error object.
         */
        fun createNoError(message: String?): ICloudError {
            return create(0, message)
        }

        /**
         * Returns a no-error with an empty message.
         *
         * @return a new no-error object.
         */
        fun createNoError(): ICloudError {
            return create(0)
        }


        /**
         * Without an exception this returns a new no-error, dropping both the code and the
         * message.
         */
        fun create(code: Int, message: String?, exception: Exception?): IError {
            val localStringBuilder = StringBuilder()
            if (!TextUtils.isEmpty(message)) {
                // The message is wrapped in brackets ahead of the exception text, e.g. message
                // "auth" gives "[auth]java.io.IOException: ...".
                localStringBuilder.append("[").append(message).append("]")
            }

            if (exception != null) {
                localStringBuilder.append(exception.toString())
            }

            return if (exception != null) create(code, localStringBuilder.toString()) else createNoError()
        }

        fun create(exception: Exception?): IError {
            // Code -1 marks an error that came only from an exception.
            return create(-1, null, exception)
        }

        fun create(code: Int, exception: Exception?): IError {
            return create(code, null, exception)
        }

        fun create(message: String?, exception: Exception?): IError {
            return create(-1, message, exception)
        }
    }
}
