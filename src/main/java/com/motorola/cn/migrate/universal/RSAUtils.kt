/*
 * sign reads and parses the key on every call. Lines starting with "-----" are dropped, and the
 * rest is joined and Base64-decoded into PKCS#8 bytes for an RSA private key. data is signed as
 * UTF-8 bytes with SHA256withRSA. The signature comes back as one-line Base64, which
 * getFilterParams URL-encodes because it can hold "+", "/" and "=". A missing asset makes sign
 * throw.
 */
package com.motorola.cn.migrate.universal

import android.content.Context
import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

/**
 * Signs the requests of the filter-list API with the client key shipped in the assets
 * (PKCS#8 PEM); the server checks the signature with the matching public key.
 */
object RSAUtils {
    private const val KEY_ASSET = "filter_api_key.pem"

    fun sign(ctx: Context, data: String): String {
        val pem = ctx.assets.open(KEY_ASSET).bufferedReader().use { it.readText() }
        val der = Base64.decode(
            pem.lines().filterNot { it.startsWith("-----") }.joinToString(""), Base64.DEFAULT
        )
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(der))
        val signer = Signature.getInstance("SHA256withRSA")
        signer.initSign(key)
        signer.update(data.toByteArray())
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP)
    }
}
