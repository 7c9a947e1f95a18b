/*
 * Pairs an optional result of type R with an error describing the outcome.
 */
package com.motorola.cn.migrate.newdevice.icloud.result

interface IResult<R> {
    var result: R?
    var error: IError
    fun hasError(): Boolean
    fun hasResult(): Boolean
    fun setError(iError: IError?): IResult<R>
}
