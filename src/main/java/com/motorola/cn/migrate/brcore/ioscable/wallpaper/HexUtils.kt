/*
 * Converts between byte arrays, pairs of hex digits, characters and numbers, using upper-case
 * digits.
 */
package com.motorola.cn.migrate.brcore.ioscable.wallpaper

object HexUtils {
    val sHexCharArray = "0123456789ABCDEF".toCharArray()

    fun byte2HexString(bArr: ByteArray): String {
        val hexChars = CharArray(bArr.size * 2)
        for (i in bArr.indices) {
            val byte = bArr[i]
            // The mask turns a negative byte such as -1 into 255, which gives "FF" and keeps both
            // indexes within 0 to 15.
            val value = byte.toInt() and 0xFF
            hexChars[i * 2] = sHexCharArray[value ushr 4]
            hexChars[i * 2 + 1] = sHexCharArray[value and 0x0F]
        }
        return String(hexChars)
    }

    fun string2HexString(str: String): String {
        val bytesOrigArray = StringBuilder()
        (str.indices step 2).forEach { i ->
            val hexPair = str.substring(i, i + 2)
            // Each pair of hex digits becomes one char, so "4142" gives "AB". An odd-length input
            // throws on the last substring.
            bytesOrigArray.append(hexPair.toInt(16).toChar())
        }
        return bytesOrigArray.toString()
    }

    /**
     * With ignoreOdd the text is parsed as it is. Otherwise the byte pairs are reversed first:
     * "3412" becomes "1234", which is 4660.
     */
    fun stringToLong(str: String, ignoreOdd: Boolean): Long {
        return if (ignoreOdd) {
            str.toLong(16)
        } else {
            if (str.length % 2 == 1) {
                throw NumberFormatException("Must not be odd lengthed")
            }
            val result = StringBuilder()
            for (i in str.length downTo 2 step 2) {
                result.append(str.substring(i - 2, i))
            }
            result.toString().toLong(16)
        }
    }

    fun hex2Byte(str: String): ByteArray {
        // An odd trailing digit is dropped, because the size is length / 2.
        val byteArray = ByteArray(str.length / 2)
        for (i in byteArray.indices) {
            val hexPair = str.substring(i * 2, i * 2 + 2)
            byteArray[i] = hexPair.toInt(16).toByte()
        }
        return byteArray
    }
}
