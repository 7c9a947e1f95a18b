/*
 * onCreate shows a bare SurfaceView and waits for its surface. surfaceCreated then opens the
 * camera, draws the preview into that surface and registers this activity for every preview frame.
 * onPreviewFrame decodes each frame. On the first success it sets scanned, logs QRscan = 1 through
 * CheckInWrapper, releases the camera, starts the next screen and finishes. releaseCamera can run
 * several times, from a successful scan, from surfaceDestroyed and from onDestroy; after the first
 * call it does nothing, because it clears camera.
 */
package com.motorola.cn.migrate.universal.qrcode

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.motorola.cn.migrate.olddevice.ConnectingWifiActivity
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.checkin.CheckInWrapper

/**
 * The old phone's QR scan: the camera preview's frames are decoded until one holds a QR code,
 * whose text goes to ConnectingWifiActivity as scan_result.
 */
@Suppress("DEPRECATION")
class ScanQrActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    companion object {
        const val TAG = "ScanQrActivity"
    }

    private var camera: Camera? = null
    /**
     * Set once, on the first decoded code, and never cleared, so frames still queued afterwards
     * are ignored.
     */
    private var scanned = false
    private val reader = QRCodeReader()

    override fun getActivityTitle(): String = getString(R.string.scan_qr_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preview = SurfaceView(this)
        setContentView(preview)
        preview.holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // Camera.open() gives the first back-facing camera, or null when there is none, in
            // which case nothing is previewed; failures such as a missing permission or a busy
            // camera are only logged.
            camera = Camera.open()?.apply {
                setPreviewDisplay(holder)
                setPreviewCallback(this@ScanQrActivity)
                startPreview()
            }
        } catch (e: Exception) {
            DMLog.e(TAG, "Open camera failed : ${e.message}")
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    /** Preview frames are NV21: their first width * height bytes are the luminance the decoder reads. */
    override fun onPreviewFrame(data: ByteArray?, cam: Camera?) {
        if (scanned || data == null || cam == null) return
        val size = cam.parameters.previewSize
        // Reads the whole frame, from 0,0 at its full width and height, without mirroring.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            // A frame without a readable code throws ReaderException, and the next frame is simply
            // tried.
            return
        }
        // Set before anything else, so a frame handled after this one cannot start a second
        // screen.
        scanned = true
        DMLog.d(TAG, "QR code scanned")
        CheckInWrapper.logInt(this, "QRscan", 1)
        releaseCamera()
        startActivity(Intent(this, ConnectingWifiActivity::class.java).putExtra("scan_result", text))
        finish()
    }

    private fun releaseCamera() {
        camera?.apply {
            // The callback is cleared before the preview stops, so no frame reaches onPreviewFrame
            // after release.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        // Clearing camera makes a second call do nothing.
        camera = null
    }

    override fun onDestroy() {
        releaseCamera()
        super.onDestroy()
    }
}
