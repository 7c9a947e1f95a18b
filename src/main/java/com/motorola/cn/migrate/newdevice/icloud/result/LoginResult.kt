/*
 * Callback that receives the login outcome as an IError, where code zero means no error.
 */
package com.motorola.cn.migrate.newdevice.icloud.result

interface LoginResult {
    fun onLoginResult(iError: IError)
}
