/*
 * Provides a base activity that gates work behind storage, location and runtime-permission checks,
 * shows a first-run consent dialog, and fetches upgrade and app-filter data over HTTP.
 * runWithPermissions checks all-files access first, then GPS, then the permissions in the list
 * picked by the action type. It either runs the work at once or requests whatever is missing.
 * onRequestPermissionsResult clears the in-flight flag, then either explains a denial or calls a
 * subclass hook. Accepting the consent dialog unlocks checkForUpgrade, which enqueues two OkHttp
 * calls whose callbacks parse JSON and hand results to the UI thread or to stored settings.
 */
package com.motorola.cn.migrate.universal

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.motorola.myui.dialog.MotoAlertDialog
import com.motorola.tools.myui.ctadialog.MotoCtaDialog
import io.netty.handler.codec.http.HttpResponseStatus
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

abstract class PermissionMgrActivity : BaseActivity(), UpgradeDialogHost {

  /**
   * Set just before a permission request and cleared in onRequestPermissionsResult, so repeated
   * runWithPermissions calls are ignored while a system prompt is pending.
   */
  private var isRequestingPermission = false
  private val httpClient = NetUtil.newHttpClient()
  /**
   * Reads data.appInfo.versioncode, which must be a JSON string. A missing key or a wrong type
   * throws inside the try, and the error is only logged.
   */
  private val updateCallback = object : Callback {
    override fun onResponse(call: Call, response: Response) {
      response.body?.let {
        try {
          val jsonObject = JSONObject(it.string())
          val appInfo = (jsonObject.get("data") as JSONObject).get("appInfo") as JSONObject
          val remoteVersionCode = appInfo.get("versioncode") as String
          // OkHttp runs this callback off the main thread, so the upgrade check is posted to the
          // UI thread. It is skipped unless the window's decor view is visible.
          runOnUiThread {
            if (window.decorView.visibility == View.VISIBLE) {
              UpgradeHelper.upgradeIfNeeded(this@PermissionMgrActivity, remoteVersionCode.toLong())
            }
          }
        } catch (e: Exception) {
          DMLog.e(TAG, "Parse JSON error : ${e.message}")
        }
      }
    }

    override fun onFailure(call: Call, e: IOException) {
      DMLog.e(TAG, "Request le store info failed : ${e.message}")
    }
  }

  private val filterListCB = object : Callback {
    override fun onResponse(call: Call, response: Response) {
      // Only an HTTP 200 body is parsed. The JSON must hold an int status, a string msg and an
      // array data, or the cast throws and is logged.
      if (response.code == HttpResponseStatus.OK.code()) {
        try {
          response.body?.let {
            val jsonObj = JSONObject(it.string())
            val status = jsonObj.get("status") as Int
            val msg = jsonObj.get("msg") as String
            val dataArray = jsonObj.get("data") as JSONArray

            DMLog.d(
              TAG, "Download filter list:\nStatus:${status}\nMsg:${msg}\nDataSize:${dataArray.length()}"
            )
            // A status of 0 means success here. The same array text is then written both to shared
            // preferences and to a secure setting.
            if (status == 0) {
              CommonUtils.writeSp("key_app_filter_list", dataArray.toString())
              Settings.Secure.putString(
                contentResolver,
                "mover_apk_filter_list",
                dataArray.toString()
              )
            }
          }
        } catch (e: java.lang.Exception) {
          DMLog.d(TAG, "Message resolve error: ${e.message}")
        }
      } else {
        DMLog.e(TAG, "Download filter list error: ${response.message}")
      }
    }

    override fun onFailure(call: Call, e: IOException) {
      DMLog.e(TAG, "Update filter list failed : ${e.message}")
    }

  }
  /**
   * Both lists are mutable because runWithPermissions appends entries that depend on the SDK
   * level. The contains checks there keep repeated calls from adding duplicates.
   */
  private val newDevicePerms = mutableListOf(
    Manifest.permission.WRITE_CONTACTS,
    Manifest.permission.READ_SMS,
    Manifest.permission.WRITE_CALL_LOG,
    Manifest.permission.WRITE_CALENDAR,
    Manifest.permission.READ_CALENDAR,
    Manifest.permission.ACCESS_FINE_LOCATION,
  )
  private val oldDevicePerms = mutableListOf(
    Manifest.permission.READ_CONTACTS,
    Manifest.permission.READ_SMS,
    Manifest.permission.READ_CALL_LOG,
    Manifest.permission.READ_CALENDAR,
    Manifest.permission.CAMERA,
    Manifest.permission.ACCESS_FINE_LOCATION,
  )


  /**
   * The checks run in a fixed order: all-files access, then the GPS provider, then runtime
   * permissions. Each of the first two returns early after opening a settings screen without
   * running workToDo, so the caller must invoke this again once the user comes back.
   */
  protected fun runWithPermissions(actionType: Int, workToDo: () -> Unit) {
    if (isRequestingPermission) return

    // On API 33 and higher, NEARBY_WIFI_DEVICES is added to both lists.
    if (Build.VERSION.SDK_INT >= 33) {
      if (!newDevicePerms.contains(Manifest.permission.NEARBY_WIFI_DEVICES)) {
        newDevicePerms.add(Manifest.permission.NEARBY_WIFI_DEVICES)
      }
      if (!oldDevicePerms.contains(Manifest.permission.NEARBY_WIFI_DEVICES)) {
        oldDevicePerms.add(Manifest.permission.NEARBY_WIFI_DEVICES)
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (!Environment.isExternalStorageManager()) {
        val intent =
          Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).setData(Uri.parse("package:$packageName"))
        startActivity(intent)
        return
      }
    } else {
      // Below R, legacy storage permissions are used instead: write for the new-device list and
      // read for the old-device list.
      if (!newDevicePerms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        newDevicePerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
      }
      if (!oldDevicePerms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        oldDevicePerms.add(Manifest.permission.READ_EXTERNAL_STORAGE)
      }
    }

    val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      enableLocationService()
      return
    }

    val missing = ArrayList<String>()
    // Any action type other than TYPE_NEW falls back to the old-device list. For example, TYPE_NEW
    // on API 33 with only READ_SMS ungranted gives missing = [READ_SMS], which is then requested.
    val perms = if (actionType == TYPE_NEW) newDevicePerms else oldDevicePerms
    perms.forEach {
      if (!CommonUtils.hasPermission(it)) {
        missing.add(it)
      }
    }
    if (missing.size == 0) {
      workToDo()
    } else {
      isRequestingPermission = true
      // The action type is passed to requestPerm, and the result handler compares requestCode
      // against TYPE_NEW and TYPE_OLD to choose a hook.
      requestPerm(missing.toTypedArray(), actionType)
      DMLog.d(TAG, "Request bulk : $missing")
    }
  }


  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<out String>, grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    isRequestingPermission = false

    // Despite its name, this list collects every denied result. It is used only to test whether
    // anything was denied.
    val granted = ArrayList<Int>()
    grantResults.forEach {
      if (PackageManager.PERMISSION_DENIED == it) granted.add(it)
    }
    if (granted.isNotEmpty()) {
      val notify = ArrayList<Int>()
      var index = 0
      // index walks permissions alongside grantResults, so both arrays are assumed to have the
      // same length.
      grantResults.forEach {
        DMLog.d(TAG, "Grant result : ${permissions[index]} : $it")
        val deny = (PackageManager.PERMISSION_DENIED == it)
        val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
          this, permissions[index]
        )
        // A denial for which the system would still show a rationale only gets a toast. If every
        // denial lacks a rationale, the user is sent to the dialog pointing at app settings.
        if (deny && showRationale) notify.add(it)
        index += 1
      }
      if (notify.isNotEmpty()) {
        Toast.makeText(this, R.string.missing_permission, Toast.LENGTH_SHORT).show()
      } else {
        gotoSettingsOrDismiss()
      }
    } else {
      if (requestCode == TYPE_NEW) {
        // The hook is deferred by 100 ms on lifecycleScope, so it is dropped if the activity is
        // destroyed first.
        lifecycleScope.launch {
          delay(100)
          onPermForNewResult()
        }
      } else if (requestCode == TYPE_OLD) {
        lifecycleScope.launch {
          delay(100)
          onPermForOldResult()
        }
      }
    }
  }


  protected open fun onPermForNewResult() {}

  protected open fun onPermForOldResult() {}

  /**
   * NEW_TASK with CLEAR_TASK opens location settings as a fresh task. When options are given, they
   * are passed as a bundle.
   */
  private fun enableLocationService(option: ActivityOptions? = null) {
    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

    if (option != null) {
      startActivity(intent, option.toBundle())
    } else {
      startActivity(intent)
    }
  }

  /**
   * The dialog cannot be dismissed by tapping outside it. Cancel does nothing, and the positive
   * button opens this package's app-details settings page.
   */
  private fun gotoSettingsOrDismiss() {
    val dialog = MotoAlertDialog.Builder(this).setTitle(R.string.manual_permission_title)
      .setMessage(getString(R.string.permission_reason))
      .setNegativeButton(R.string.cancel) { _, _ -> }
      .setPositiveButton(R.string.app_info) { _, _ ->
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
      }.create()
    dialog.setCancelable(false)
    dialog.show()
  }

  /**
   * Runs only after consent is stored and while the feature flag is on, which defaults to true. It
   * also starts the filter-list download, and both requests are asynchronous.
   */
  protected fun checkForUpgrade() {
    val isFeatureEnabled = CommonUtils.readSp("is_feature_enabled", true)
    if (CommonUtils.readSp(
        "is_cta_granted", false
      ) && isFeatureEnabled
    ) {
      updateApkFilterList()
      val request =
        Request.Builder()
          .url("https://appstore-api.example/ams/api/appinfo4thirdparty?pn=com.motorola.cn.devicemigration&cid=YOUR_CID")
          .build()
      httpClient.newCall(request).enqueue(updateCallback)
    }
  }

  private fun updateApkFilterList() {
    val isFeatureEnabled = CommonUtils.readSp("is_feature_enabled", true)
    // Repeats the consent and feature checks, so this stays guarded even if it is called from
    // somewhere other than checkForUpgrade.
    if (CommonUtils.readSp(
        "is_cta_granted", false
      ) && isFeatureEnabled
    ) {
      val data = CommonUtils.getFilterApiDeviceID()
      // The device ID is signed, and the signature is turned into the query string appended to the
      // filter endpoint.
      val sig = RSAUtils.sign(this, data)
      val filterParams = CommonUtils.getFilterParams(sig)
      val url = "https://filter-api.example/api/v1/onekey/black_info" + filterParams
      val request = Request.Builder().url(url).build()
      httpClient.newCall(request).enqueue(filterListCB)
    }
  }

  /**
   * Cancel and confirm are only logged here; subclasses can override them to react.
   */
  override fun onUpgradeCanceled(upgradeType: Int) {
    DMLog.w(TAG, "User canceled upgrade, type: $upgradeType")
  }

  override fun onDownloadFromPeer() {
    DMLog.w(TAG, "Nothing to do")
  }

  override fun onUpgradeConfirmed(upgradeType: Int) {
    DMLog.w(TAG, "User confirmed upgrade, type: $upgradeType")
  }

  override fun onFailed() {
    // Delegates explicitly to the UpgradeDialogHost default, since onFailed is inherited from more
    // than one supertype.
    super<UpgradeDialogHost>.onFailed()
  }

  override fun getHostActivity(): Activity {
    return this
  }

  /**
   * The dialog appears only while consent is unrecorded. Accepting stores consent and immediately
   * starts the upgrade check, while declining finishes the activity. The promoted flag is written
   * whether or not the dialog was shown.
   */
  protected fun showCtaDialog() {
    val isCtaGranted = CommonUtils.readSp("is_cta_granted", false)
    if (!isCtaGranted) {
      // The dialog is built on a context wrapped in a theme dedicated to it.
      val contextMock = ContextThemeWrapper(this, R.style.Theme_DeviceMigration_CTA)
      val ctaDialog = MotoCtaDialog(contextMock)
      ctaDialog.setAppName(R.string.app_name).setAppIcon(R.drawable.ic_moto_mover)
        .setPrivacyFileName(R.string.privacy_file_title).setOnClickPrivacyListener {
          // Tapping the privacy link opens WebContentActivity, with the page URL and title passed
          // as extras.
          val intent = Intent(this, WebContentActivity::class.java)
          intent.putExtra("web_url_extra", "https://cdn.example/web/motomover/moto_privacy.html")
          intent.putExtra(
            "web_activity_title_extra", getString(R.string.privacy_file_title)
          )
          startActivity(intent)
        }.setPermissionDescriptionMap(getPermissionMap(), null)
        .setPermissionSupplementDesc(R.string.access_network_tips)
        .setPositiveButton { _, _ ->
          CommonUtils.writeSp("is_cta_granted", true)
          checkForUpgrade()
        }.setNegativeButton { _, _ ->
          finish()
        }.show()
    }
    CommonUtils.writeSp("is_mover_promoted", true)
  }

  // Keys are the CTA dialog's permission type ids
  private fun getPermissionMap(): HashMap<Int, CharSequence> {
    val desc = HashMap<Int, CharSequence>()
    desc[1033] = getString(R.string.why_access_wlan)
    desc[1004] = getString(R.string.why_read_contacts)
    desc[1005] = getString(R.string.why_write_contacts)
    desc[1009] = getString(R.string.why_read_sms)
    desc[1010] = getString(R.string.why_write_sms)
    desc[1006] = getString(R.string.why_read_call_logs)
    desc[1007] = getString(R.string.why_write_call_logs)
    desc[1020] = getString(R.string.why_access_calendar)
    desc[1018] = getString(R.string.why_access_storage)
    desc[1038] = getString(R.string.why_access_app_list)
    desc[1002] = getString(R.string.why_access_location)
    desc[1013] = getString(R.string.why_open_camera)
    return desc
  }

  companion object {

    const val TAG = "PermissionMgrActivity"
    /**
     * These values choose the permission list in runWithPermissions and are matched as request
     * codes in onRequestPermissionsResult.
     */
    const val TYPE_NEW = 101
    const val TYPE_OLD = 102
  }
}
