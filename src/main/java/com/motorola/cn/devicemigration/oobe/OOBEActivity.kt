/*
 * Runs the setup-wizard entry screen for moving data from an old device. The user picks the old
 * device's type, accepts a consent dialog once, and is sent to ShowQrActivity. Picking a type
 * stores it in mOldDeviceType. showCtaDialog checks the stored consent flag, and gotoQRPage then
 * starts a filter-list download, binds WirelessService and launches the QR screen for a result.
 * The service connection hands this activity's intent to the service, and when the QR screen
 * returns, the activity unbinds and stops the service. Skip, or declining consent, passes the same
 * intent to SystemUtils.gotoNextOOBE.
 */
package com.motorola.cn.devicemigration.oobe

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.google.android.setupcompat.template.FooterBarMixin
import com.google.android.setupcompat.template.FooterButton
import com.motorola.cn.devicemigration.R
import com.motorola.cn.devicemigration.databinding.ActivityOobeEntryNewBinding
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.userguide.ShowQrActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.NetUtil
import com.motorola.cn.migrate.universal.RSAUtils
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.WebContentActivity
import com.motorola.tools.myui.ctadialog.MotoCtaDialog

import io.netty.handler.codec.http.HttpResponseStatus

import java.io.IOException
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

class OOBEActivity : AppCompatActivity() {

    /**
     * Set in onCreate; every access goes through ?. so button setup does nothing before inflation.
     */
    private var binding: ActivityOobeEntryNewBinding? = null

    // 100 = Android, 200 = other, 300 = iOS
    private var mOldDeviceType = 100
    /**
     * Shared client for the filter-list request; enqueued calls complete off the main thread.
     */
    private val httpClient = NetUtil.newHttpClient()

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the result API requires. The result is ignored: any return from ShowQrActivity unbinds and
     * stops WirelessService, and the catch keeps a failed unbind or stop from crashing the
     * callback.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        try {
            unbindService(connection)
            stopService(Intent(UniversalApp.INSTANCE, WirelessService::class.java))
            DMLog.d(TAG, "Unbind in OOBE")
        } catch (e: Exception) {
            DMLog.e(TAG, "Unbind error: ${e.message}")
        }
    }

    /**
     * onServiceConnected casts the binder to WirelessService.ServerBinder and gives the service
     * the launch intent, the same intent that gotoNextOOBE receives here.
     */
    private var connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            (service as WirelessService.ServerBinder).saveOOBEIntent(intent)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            DMLog.d(TAG, "${WirelessService::class.java.simpleName} disconnected...")
        }

    }

    /**
     * OkHttp calls these methods on a background thread after updateApkFilterList enqueues the
     * request; a failure is only logged and leaves any stored list as it was.
     */
    private val filterListCB = object : Callback{
        override fun onFailure(call: Call, e: IOException) {
            DMLog.e(TAG, "Update filter list failed : ${e.message}")
        }

        override fun onResponse(call: Call, response: Response) {
            if (response.code == HttpResponseStatus.OK.code()) {
                try {
                    response.body?.let {
                        val content = it.string()
                        // Expects a body such as {"status":0,"msg":"ok","data":[...]}; a missing
                        // key or a value of another type throws, the catch below logs it, and
                        // nothing is stored.
                        val status = JSONObject(content).get("status") as Int
                        val msg = JSONObject(content).get("msg") as String
                        val dataArray = JSONObject(content).get("data") as JSONArray
                        DMLog.d(TAG, "Download filter list:\nStatus:$status\nMsg:$msg\nDataSize:${dataArray.length()}")
                        // Only status 0 replaces the list; status 1, for example, logs the data
                        // size but keeps the previous list. The same array string goes to both the
                        // app preferences and the secure setting.
                        if (status == 0) {
                            CommonUtils.writeSp("key_app_filter_list", dataArray.toString())
                            Settings.Secure.putString(contentResolver, "mover_apk_filter_list", dataArray.toString())
                        }
                    }
                } catch (e: Exception){
                    DMLog.d(TAG, "Message resolve error: ${e.message}")
                }
            } else {
                DMLog.e(TAG, "Download filter list error: ${response.message}")
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOobeEntryNewBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        initView()
    }

    private fun initView() {
        // The footer skip button moves setup on without a migration, the same as declining
        // consent.
        binding?.let {
            (it.allSet.getMixin(FooterBarMixin::class.java)).secondaryButton = FooterButton.Builder(this)
                .setText(R.string.skip)
                .setListener(::onNextClick)
                .setButtonType(FooterButton.ButtonType.SKIP)
                .setTheme(R.style.SkipButtonStyle)
                .build()

            setupButtons()
        }
    }

    private fun onNextClick(view: View) {
        SystemUtils.gotoNextOOBE(intent, this)
    }

    /**
     * Each button records its type code before the dialog, because gotoQRPage reads mOldDeviceType
     * later, possibly after the dialog closes.
     */
    private fun setupButtons() {
        binding?.optArea?.btnTypeMoto?.setOnClickListener {
            mOldDeviceType = 100
            showCtaDialog()
        }
        binding?.optArea?.btnTypeOther?.setOnClickListener {
            mOldDeviceType = 200
            showCtaDialog()
        }
        binding?.optArea?.btnTypeIos?.setOnClickListener {
            mOldDeviceType = 300
            showCtaDialog()
        }
    }

    private fun showCtaDialog() {
        // Consent is asked only while the stored flag is false; once the positive button stores
        // it, later taps go straight to gotoQRPage.
        val ctaGranted = CommonUtils.readSp("is_cta_granted", false)
        if (!ctaGranted) {
            val context = ContextThemeWrapper(this, R.style.Theme_DeviceMigration_CTA)
            MotoCtaDialog(context)
                .setAppName(R.string.app_name)
                .setAppIcon(R.drawable.ic_moto_mover)
                .setPrivacyFileName(R.string.privacy_file_title)
                .setOnClickPrivacyListener {
                    // Opens the privacy text in WebContentActivity while the dialog stays open.
                    val intent = Intent(this, WebContentActivity::class.java)
                    intent.putExtra("web_url_extra", "https://cdn.vendor.example/web/app/privacy.html")
                    intent.putExtra("web_activity_title_extra", getString(R.string.privacy_file_title))
                    startActivity(intent)
                }
                .setPermissionDescriptionMap(getPermissionMap(), null)
                .setPermissionSupplementDesc(R.string.access_network_tips)
                .setPositiveButton { _, _ ->
                    CommonUtils.writeSp("is_cta_granted", true)
                    // The flag is written before gotoQRPage, so updateApkFilterList already sees
                    // consent on this first pass and starts the download.
                    gotoQRPage()
                }
                .setNegativeButton { _, _ ->
                    SystemUtils.gotoNextOOBE(intent, this)
                }
                .show()
        } else {
            gotoQRPage()
        }

        // Runs right after show() returns, so the promoted flag is set whether the user later
        // accepts or declines, and also when consent was given earlier.
        CommonUtils.writeSp("is_mover_promoted", true)
    }

    // Keys are the permission ids passed to MotoCtaDialog
    private fun getPermissionMap(): HashMap<Int, CharSequence> {
        // Each reason string is resolved from resources at call time, so it follows the current
        // locale.
        val permissionMap = HashMap<Int, CharSequence>()
        permissionMap.put(1033, getString(R.string.why_access_wlan))
        permissionMap.put(1004, getString(R.string.why_read_contacts))
        permissionMap.put(1005, getString(R.string.why_write_contacts))
        permissionMap.put(1009, getString(R.string.why_read_sms))
        permissionMap.put(1010, getString(R.string.why_write_sms))
        permissionMap.put(1006, getString(R.string.why_read_call_logs))
        permissionMap.put(1007, getString(R.string.why_write_call_logs))
        permissionMap.put(1020, getString(R.string.why_access_calendar))
        permissionMap.put(1018, getString(R.string.why_access_storage))
        permissionMap.put(1038, getString(R.string.why_access_app_list))
        permissionMap.put(1002, getString(R.string.why_access_location))
        permissionMap.put(1013, getString(R.string.why_open_camera))
        return permissionMap
    }

    /**
     * BIND_AUTO_CREATE creates WirelessService if it is not running; the action is set to this
     * class's name.
     */
    private fun bindToService() {
        val i = Intent(UniversalApp.INSTANCE, WirelessService::class.java)
        i.action = "OOBEActivity"
        bindService(i, connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * The download runs asynchronously and does not delay the launch. The bind happens before
     * ShowQrActivity starts, and the result callback releases it. Both branches put the type code
     * in old_device_type, for example 200 for the other-device button.
     */
    private fun gotoQRPage() {
        updateApkFilterList()
        bindToService()
        if (mOldDeviceType == 300) {
            val intent = Intent(this, ShowQrActivity::class.java)
            intent.putExtra("old_device_type", 300)
            activityLauncher.launch(intent)
        } else {
            val intent = Intent(this, ShowQrActivity::class.java)
            intent.putExtra("old_device_type", mOldDeviceType)
            activityLauncher.launch(intent)
        }
    }

    /**
     * Does nothing unless consent is stored and the feature flag, which reads as true when unset,
     * is on.
     */
    private fun updateApkFilterList(){
        val isApkFilterSupport = CommonUtils.readSp("is_feature_enabled", true)
        val ctaGranted = CommonUtils.readSp("is_cta_granted", false)
        if (!(ctaGranted && isApkFilterSupport))
            return

        // The value from getFilterApiDeviceID is signed by RSAUtils, and getFilterParams turns the
        // signature into the query string appended to the endpoint.
        val timestamp = CommonUtils.getFilterApiDeviceID()
        val signature = RSAUtils.sign(this, timestamp)
        val filterParams = CommonUtils.getFilterParams(signature)
        val url = "https://api.vendor.example/api/v1/onekey/black_info$filterParams"
        val request = Request.Builder().url(url).build()
        val call = httpClient.newCall(request)
        // enqueue returns at once; filterListCB handles the reply.
        call.enqueue(filterListCB)
    }

    companion object {
        const val TAG = "OOBEActivity"
    }
}
