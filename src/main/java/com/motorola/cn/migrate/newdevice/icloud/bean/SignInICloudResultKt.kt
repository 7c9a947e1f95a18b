/*
 * Validates an iCloud sign-in JSON response and records either a SignInICloudResult or an
 * ICloudError on the ICloudResult passed in. Checks run in a fixed order: null response, domain,
 * dsid, terms update, then two-factor challenge. The first check that fails sets its error and
 * returns, so the later checks are skipped.
 */
@file:JvmName("SignInICloudResultKt")

package com.motorola.cn.migrate.newdevice.icloud.bean

import android.util.Log

import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudError
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudResult
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil

import org.json.JSONObject

const val TAG = "SignInICloudResult"

/**
 * Returns the same ICloudResult it receives after changing it, so callers read the error or result
 * from that object.
 */
fun parseSignInICloudResponse(iCloudResult: ICloudResult<SignInICloudResult>, response: JSONObject?): ICloudResult<SignInICloudResult>{
    if(response == null){
        Log.e(TAG, "failed to get the json object response.")
        iCloudResult.setError(ICloudError.create(-42, "failed to get the json object response."))
        return iCloudResult
    }

    //parse the domain to use
    val domainToUse = JsonUtil.getString("domainToUse", ICloudConstant.ICLOUD_BASE_ADDRESS, response)
    // The comparison ignores case, so a domainToUse that differs from the base address only in
    // letter case still passes; the base address is passed above as the default.
    if(!ICloudConstant.ICLOUD_BASE_ADDRESS.equals(domainToUse, true)){
        val errorMsg = "This Apple ID can't sign in to ${ICloudConstant.ICLOUD_BASE_ADDRESS}. To sign in with this Apple ID, go to $domainToUse"
        Log.e(TAG, errorMsg)
        iCloudResult.setError(ICloudError.create(-72, errorMsg))
        return iCloudResult
    }

    // parse the dsid
    val dsInfo = JsonUtil.getJSONObject("dsInfo", response)
    val dsid = JsonUtil.getString("dsid", dsInfo)
    // Both a null and an empty dsid fail here with their own error.
    if(dsid.isNullOrEmpty()){
        Log.e(TAG, "dsId is empty")
        iCloudResult.setError(ICloudError.create(-43, "dsId is empty"))
        return iCloudResult
    }

    //parse the termsUpdateNeeded
    val termsUpdateNeeded = JsonUtil.optBoolean("termsUpdateNeeded", response)
    if(termsUpdateNeeded){
        Log.e(TAG, "This Apple ID need to update Terms")
        val error = ICloudError.create(-75, "This Apple ID need to update Terms")
        // The terms error carries the dsid, which has already been checked as non-empty at this
        // point.
        error.setProp("dsid", dsid)
        iCloudResult.setError(error)
        return iCloudResult
    }

    //parse the hsaChallengeRequired
    val hsaChallengeRequired = JsonUtil.optBoolean("hsaChallengeRequired", response)
    if(hsaChallengeRequired){
        Log.e(TAG, "hsaChallengeRequired is true, so 2FA is required.")
        val error = ICloudError.create(-29, "hsaChallengeRequired is true, so 2FA is required.")
        // The two-factor error also carries the dsid, the same way as the terms error above.
        error.setProp("dsid", dsid)
        iCloudResult.setError(error)
        return iCloudResult
    }

    // This line is reached only when every check passed, and the whole response is kept alongside
    // the dsid.
    iCloudResult.setResult(SignInICloudResult(response, dsid))
    return iCloudResult
}
