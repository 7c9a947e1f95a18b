/*
 * encodeQrCode has ZXing build a bit matrix and copies it pixel by pixel into an ARGB_8888 bitmap,
 * black for set modules and white for the rest; content that cannot be encoded throws
 * WriterException.
 */
package com.motorola.cn.migrate.universal.qrcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws text as a square QR code bitmap of the given size in pixels.
 */
object QrCodeGenerator {

    @Throws(WriterException::class)
    fun encodeQrCode(content: String, size: Int): Bitmap {
        // UTF-8 lets non-ASCII text be encoded, and margin 1 keeps a white border one module wide.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        // Row-major index: with a width of 200, i = 405 is x 5, y 2.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
