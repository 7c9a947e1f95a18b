/*
 * Runs the setup-time entry screen where the user picks the old device type, then takes them to
 * the QR page or on to the next setup step. Picking a type shows a consent dialog unless consent
 * is already stored. Accepting it stores the flag and opens the QR page. Opening the QR page
 * starts an async download of an app filter list, binds WirelessService and launches
 * ShowQrActivity. When that activity returns, the result callback unbinds and stops the service.
 */
package com.motorola.cn.migrate.newdevice.oobe

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.ContextThemeWrapper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.databinding.ActivityOobeEntryBinding
import com.motorola.cn.migrate.newdevice.userguide.ShowQrActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.RSAUtils
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.WebContentActivity
import com.motorola.tools.myui.ctadialog.MotoCtaDialog
import io.netty.handler.codec.http.HttpResponseStatus
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class OOBEActivity : AppCompatActivity() {

    companion object {
        /**
         * Used as the log tag and also as the action of the bind intent sent to WirelessService.
         */
        const val TAG = "OOBEActivity"
    }

    private var binding: ActivityOobeEntryBinding? = null
    // Old device type: 100 Moto, 200 other Android, 300 iOS
    private var mOldDeviceType = 100

    /**
     * One client is kept for the activity so every filter-list request reuses the same instance.
     */
    private val httpClient = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = resources.configuration
        // Caps the user's font scale before inflating, so the layout is built with the capped
        // value: 1.3 becomes 1.20, while 1.0 is unchanged.
        config.fontScale = config.fontScale.coerceAtMost(1.20f)
        resources.updateConfiguration(config, resources.displayMetrics)
        binding = ActivityOobeEntryBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        initView()
    }

    private fun initView() {
        // Each type button stores its code before opening the dialog, because gotoQRPage reads
        // mOldDeviceType later to fill the intent extra.
        binding?.btnTypeMoto?.setOnClickListener {
            mOldDeviceType = 100
            showCtaDialog()
        }

        binding?.btnTypeOther?.setOnClickListener {
            mOldDeviceType = 200
            showCtaDialog()
        }
        binding?.btnTypeIos?.setOnClickListener {
            mOldDeviceType = 300
            showCtaDialog()
        }

        // Skip leaves this screen without consent, binding or any network request.
        binding?.btnSkip?.setOnClickListener {
            SystemUtils.gotoNextOOBE(intent,this)
        }
    }

    private fun showCtaDialog() {
        // The stored flag defaults to false, so the dialog appears on first use and is bypassed
        // once consent has been saved.
        if (!(CommonUtils.readSp("is_cta_granted",false) as Boolean)) {
            val contextThemeWrapper = ContextThemeWrapper(this, R.style.Theme_DeviceMigration_CTA)
            MotoCtaDialog(contextThemeWrapper)
                .setAppName(R.string.app_name)
                .setAppIcon(R.drawable.ic_moto_mover)
                .setPrivacyFileName(R.string.privacy_file_title)
                .setOnClickPrivacyListener {
                    val intent = Intent(this, WebContentActivity::class.java)
                    intent.putExtra("web_url_extra", "https://cdn.migrate.example/web/privacy/privacy.html")
                    intent.putExtra("web_activity_title_extra", getString(R.string.privacy_file_title))
                    startActivity(intent)
                }
                .setPermissionDescriptionMap(getPermissionMap(), null)
                .setPermissionSupplementDesc(R.string.access_network_tips)
                .setPositiveButton { _, _ ->
                    CommonUtils.writeSp("is_cta_granted", true)
                    // The flag is written before gotoQRPage, because updateApkFilterList checks it
                    // and would skip the download if it were still false.
                    gotoQRPage()
                }
                .setNegativeButton { _, _ ->
                    SystemUtils.gotoNextOOBE(intent,this)
                }
                .show()
        } else {
            gotoQRPage()
        }
    }

    /**
     * Maps numeric keys to explanation strings for the consent dialog's permission list; the keys
     * are passed through to the dialog unchanged.
     */
    private fun getPermissionMap(): HashMap<Int, CharSequence> {
        return hashMapOf(
            // 网络权限
            1033 to getString(R.string.why_access_wlan),
            // 拍照
            1013 to getString(R.string.why_open_camera),
            // 电话
            1004 to getString(R.string.why_read_contacts),
            1005 to getString(R.string.why_write_contacts),
            1009 to getString(R.string.why_read_sms),
            1010 to getString(R.string.why_write_sms),
            1006 to getString(R.string.why_read_call_logs),
            1007 to getString(R.string.why_write_call_logs),
            1020 to getString(R.string.why_access_calendar),
            // 已安装应用列表
            1038 to getString(R.string.why_access_app_list),
            1018 to getString(R.string.why_access_storage),
            1002 to getString(R.string.why_access_location)
        )
    }

    /**
     * Registered in a property initializer, so registration happens while the activity is
     * constructed, before it is started, as the Activity Result API requires.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Runs whenever ShowQrActivity finishes, whatever its result. If the service was never
            // bound, unbindService throws, and the catch turns that into a log line.
            try {
                unbindService(connection)
                this.stopService(Intent(UniversalApp.INSTANCE, WirelessService::class.java))
                DMLog.d(TAG, "Unbind in OOBE")
            } catch (e: Exception) {
                DMLog.e(TAG, "Unbind error: ${e.message}")
            }
        }

    private fun bindToService() {
        val intent = Intent(UniversalApp.INSTANCE, WirelessService::class.java)
        intent.action = TAG
        // BIND_AUTO_CREATE creates WirelessService if it is not already running.
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * The steps run in order: the download is only queued here and finishes later; binding and
     * launching then happen at once.
     */
    private fun gotoQRPage() {
        updateApkFilterList()
        bindToService()
        if (mOldDeviceType == 300){
            // ShowQrActivity receives the selected code (100, 200 or 300) as "old_device_type".
            activityLauncher.launch(
                Intent(this, ShowQrActivity::class.java).apply {
                    putExtra("old_device_type", 300)
                }
            )
        } else {
            activityLauncher.launch(
                Intent(this, ShowQrActivity::class.java).apply {
                    putExtra("old_device_type", mOldDeviceType)
                }
            )
        }
    }

    private fun updateApkFilterList() {
        // Both conditions are needed: the feature flag defaults to true when unset, and the
        // consent flag defaults to false.
        if (CommonUtils.readSp("is_feature_enabled",true) as Boolean
            && CommonUtils.readSp("is_cta_granted",false) as Boolean) {
            val deviceId = CommonUtils.getFilterApiDeviceID()
            // The device ID is signed and turned into query parameters, which are appended
            // directly to the base URL.
            val sign = RSAUtils.sign(this, deviceId)
            val params = CommonUtils.getFilterParams(sign)
            val url = "https://api.migrate.example/api/v1/onekey/black_info" + params
            val request = Request.Builder()
                .url(url)
                .build()
            // enqueue returns at once; filterListCB runs later on an OkHttp worker thread, not on
            // the main thread.
            httpClient.newCall(request).enqueue(filterListCB)
        }
    }
    private val filterListCB = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            DMLog.e(TAG, "Update filter list failed : ${e.message}")
        }

        override fun onResponse(call: Call, response: Response) {
            // Only an HTTP 200 response is parsed; any other code is logged with its reason
            // phrase.
            if (response.code() == HttpResponseStatus.OK.code()) {
                try {
                    val rspBody = response.body()?.string()
                    if (rspBody != null) {
                        val rspObj = JSONObject(rspBody)
                        // These casts throw if a field has a different JSON type. The exception is
                        // caught below, so the stored list stays unchanged.
                        val status = rspObj.get("status") as Int
                        val msg = rspObj.get("msg") as String
                        val data = rspObj.get("data") as JSONArray
                        DMLog.d(
                            TAG,
                            "Download filter list:\n" +
                                    "Status:$status\n" +
                                    "Msg:$msg\n" +
                                    "DataSize:${data.length()}"
                        )
                        // On status 0, the data array is written as a JSON string to shared
                        // preferences and to the secure setting. A SecurityException from the
                        // settings write lands in the same catch, after the preference write has
                        // already been done.
                        if (status == 0) {
                            val jsonStr = data.toString()
                            CommonUtils.writeSp("key_app_filter_list", jsonStr)
                            Settings.Secure.putString(
                                this@OOBEActivity.contentResolver,
                                "mover_apk_filter_list",
                                data.toString()
                            )
                        }
                    }

                } catch (e: Exception) {
                    DMLog.d(TAG, "Message resolve error: ${e.message}")
                }
            } else {
                DMLog.e(TAG, "Download filter list error: ${response.message()}")
            }
        }
    }

    private val connection = object : ServiceConnection {
        // Casts the binder to WirelessService.ServerBinder and hands it this activity's launch
        // intent.
        override fun onServiceConnected(comp: ComponentName?, service: IBinder?) {
            (service as WirelessService.ServerBinder).saveOOBEIntent(intent)
        }

        // Only logs.
        override fun onServiceDisconnected(comp: ComponentName?) {
            DMLog.d(TAG, "WirelessService disconnected...")
        }
    }
}
