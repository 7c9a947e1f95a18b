/*
 * Holds the fields of a sign-in init response, including the raw JSON, and lazily turns the Base64
 * value b into a non-negative BigInteger. toString prints only the JSON and scnt.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean

import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.newdevice.icloud.util.getBase64Decoded
import org.json.JSONObject
import java.math.BigInteger

class InitSignAppleResponse {
    var jsonResult: JSONObject? = null
    var iteration: Int = 0
    var salt: String? = null
    var scnt: String? = null
    var b: String? = null
    var c: String? = null
    var protocol: String? = null
    var saltByteArray: ByteArray? = null

    var decodedB: ByteArray? = null
    var bigIntegerB: BigInteger? = null

    /**
     * Each step is cached: b is read from jsonResult only when it is empty, it is decoded once,
     * and signum 1 keeps the bytes unsigned, so a single 0xFF byte gives 255, not -1.
     */
    fun getBigInegerB(): BigInteger {
        if (bigIntegerB == null) {
            if (decodedB == null) {
                if (b.isNullOrEmpty()) {
                    b = JsonUtil.getString("b", jsonResult)
                }
                decodedB = getBase64Decoded(b)
            }
            bigIntegerB = BigInteger(1, decodedB!!)
        }
        return bigIntegerB!!
    }

    override fun toString(): String {
        return "WsSignInInitAppleComResponse{" +
                "jsonObject=" + jsonResult +
                ", scnt='" + scnt + '\'' +
                '}'
    }
}
