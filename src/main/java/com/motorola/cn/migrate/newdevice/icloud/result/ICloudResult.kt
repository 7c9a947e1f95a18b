package com.motorola.cn.migrate.newdevice.icloud.result

/**
 * Holds an optional result and an optional error; a missing error reads as the shared no-error.
 */
class ICloudResult<R> : IResult<R> {
    /**
     * Returns the processing result, it can be `null`.
     *
     * @return the result or `null` if not set.
     * @see .hasResult
     */
    override var result: R? = null
    fun setResult(value: R?): IResult<R> = apply { result = value }

    private var rawError: IError? = null

    /**
     * Returns the processing result error, or a no-error if it is not set.
     *
     * @return the error, never `null`.
     */
    override var error: IError
        get() = if (rawError != null) rawError!! else ICloudError.createNoError()
        set(value) { rawError = value }

    /**
     * Constructor.
     * It assigns a given result object and a given error object, both can be `null`.
     *
     * @param result result object.
     * @param error error object.
     */
    constructor(result: R?, error: IError?) {
        this.result = result
        this.rawError = error
    }

    /**
     * Constructor.
     *
     *
     * It initializes both result and error object to `null`.
     * Note that the result is not considered as an error because both objects will be `null`.
     *
     */
    constructor() {}

    /**
     * Constructor.
     * It assigns a given result object and it does not set any error.
     *
     * @param result result object. It can be `null`.
     */
    constructor(result: R) {
        this.result = result
    }

    /**
     * Constructor.
     * It assigns a given error object and it does not set any result.
     *
     * @param error error object. It can be `null`.
     */
    constructor(error: IError) {
        this.rawError = error
    }

    /**
     * Tells if this object has an error.
     *
     * @return `true` if this object has an error, otherwise `false`.
     */
    override fun hasError(): Boolean {
        // An error set with code 0 still counts as no error.
        return if (rawError != null) rawError!!.isError() else false
    }

    /**
     * Tells if this object has a [.getResult].
     *
     * @return `true` if this object has a result value, otherwise `false`.
     */
    override fun hasResult(): Boolean {
        return result != null
    }

    /**
     * Assigns a [IError] object to this [IResult].
     *
     * @param error to assign, it can can be `null`.
     *
     * @return this result object.
     */
    override fun setError(error: IError?): IResult<R> {
        // Passing null stores the shared no-error rather than null, so the error is no longer
        // treated as unset.
        rawError = error ?: ICloudError.createNoError()

        return this
    }

    /**
     * Returns a [String] representation of this object.
     *
     * @return a string representation of this object.
     */
    override fun toString(): String {
        return "ICloudResult{$result,$rawError}"
    }

    /**
     * Tells if both objects have the same value in result and error.
     *
     * @param other object to compare.
     *
     * @return `true` if both objects are equals, otherwise `false`.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        var flag = false

        if (other != null && this.javaClass == other.javaClass) {
            // Safe cast: the class check just above guarantees other is an ICloudResult.
            val that = other as ICloudResult<R>

            val sameResult = that.result == result
            // Errors compare by identity first, then by equals on the other's error; both null
            // counts as equal.
            flag = sameResult && (that.rawError === rawError || that.rawError != null && that.rawError!!.equals(rawError))
        }

        return flag
    }

    override fun hashCode(): Int {
        val resultHash = if (result != null) result!!.hashCode() else 0
        // Matches equals: null result and null error each contribute 0.
        return (rawError?.hashCode() ?: 0) xor resultHash
    }
}
