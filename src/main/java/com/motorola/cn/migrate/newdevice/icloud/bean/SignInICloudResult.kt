/*
 * Pairs the raw iCloud sign-in JSON response with its parsed dsid.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean

import org.json.JSONObject

data class SignInICloudResult(var iCloudResponse: JSONObject, var dsid: String)
