/*
 * Turns an account name into a client id by hashing it and writing the digest as upper-case hex
 * text.
 */
package com.motorola.cn.migrate.newdevice.icloud

import java.security.MessageDigest

// Client id is the upper-case hex SHA-1 digest of the account name.
fun getClientId(account: String): String {
    val digest = MessageDigest.getInstance("SHA-1")
    digest.update(account.encodeToByteArray())
    val temp: ByteArray = digest.digest()
    return byteToString(temp)
}

fun byteToString(bArr: ByteArray): String {
    val hexDigits = "0123456789ABCDEF".toCharArray()
    val chars = CharArray(bArr.size * 2)
    for (i in bArr.indices) {
        val b: Byte = bArr[i]
        // Masking with 0xFF undoes sign extension, so byte 0xA5 (-91) yields index 10 ('A') rather
        // than a huge value; the low nibble then gives '5'.
        chars[i * 2] = hexDigits[(b.toInt() and 0xFF) ushr 4]
        chars[i * 2 + 1] = hexDigits[(b.toInt() and 0x0F)]
    }
    return String(chars)
}
