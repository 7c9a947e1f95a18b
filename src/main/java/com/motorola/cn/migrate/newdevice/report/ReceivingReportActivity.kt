/*
 * Shows the import report on the receiving device, adding a receiver-specific header, result icon
 * and footer to the shared migration report screen. On creation it binds to WirelessService. When
 * the binder arrives, it fills the normal header with titles and the transferred size, which the
 * view model computes from the service's app download list. getHeaderView picks the header by
 * report type and stores that type in headerType, which updateReportIcon checks later. Type 1 also
 * rewires the footer button. viewModel is lateinit, so a binder callback that reads it before
 * initViewModel has run throws inside the try, and the screen closes.
 */
package com.motorola.cn.migrate.newdevice.report

import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.userguide.ShowQrActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.databinding.ConnLostReportHeaderBinding
import com.motorola.cn.migrate.universal.databinding.ReportHeaderLayoutBinding
import com.motorola.cn.migrate.universal.report.MigrationReportActivity
import com.motorola.cn.migrate.universal.room.TransferListDB
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReceivingReportActivity: MigrationReportActivity() {
    /**
     * Set only when the normal header is inflated. It stays null for the connection-lost header,
     * so the binder callback and updateReportIcon then leave the header alone.
     */
    private var headerBoard: ReportHeaderLayoutBinding? = null
    internal var wirelessService: WirelessService.ServerBinder? = null
    internal lateinit var viewModel : ReceivingReportVm
    /**
     * Report type last passed to getHeaderView; 0 means the normal header.
     */
    private var headerType = 0

    companion object {
        const val TAG = "ReceivingReportActivity"
        /**
         * System settings key that gotoNextOOBE sets to 1.
         */
        const val KEY_MOVER_HAS_RUN_OOBE = "key_mover_has_run_oobe"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SystemUtils.isOOBE(this)) {
            SystemUtils.enableAutoPowerOff(application)
        }
        // The callback fills the header inside lifecycleScope, so the work is tied to this
        // activity's lifecycle.
        bindToService(WirelessService::class.java, TAG) { binder ->
            wirelessService = binder as WirelessService.ServerBinder
            headerBoard?.run {
                lifecycleScope.launch {
                    headerTitle.text = this@ReceivingReportActivity
                        .getString(R.string.data_import_complete)
                    checkDataTitle.text = this@ReceivingReportActivity
                        .getString(R.string.new_phone_check_data_title)
                    // If reading the download list or formatting the size fails, the cached
                    // database files are deleted and the report closes instead of showing a
                    // half-filled header.
                    try {
                        val list = wirelessService?.appDownloadList
                        val totalAmount = viewModel.getTransferredLiteral(list)
                        totalAmount.apply {
                            val totalTxt = this@ReceivingReportActivity.getString(
                                com.motorola.cn.migrate.universal.R.string.total_size_report,
                                totalAmount
                            )
                            // this@run targets the binding's totalAmount view, because the local
                            // val with the same name shadows it inside apply.
                            this@run.totalAmount.text = totalTxt
                        }
                    } catch (e: Exception) {
                        DMLog.e(TAG, "Report error: ${e.message}")
                        CommonUtils.deleteDBFilesCache(application)
                        finish()
                    }
                }
            }
        }
    }

    override fun initViewModel(transId: String) {
        // The database is opened per transId, so the view model reads the items of this transfer
        // only.
        val itemDao = TransferListDB.getDatabase(this, transId).itemDao()
        val factory = ReceivingVmFactory(application, itemDao, transId)
        viewModel = ViewModelProvider(this, factory)[ReceivingReportVm::class.java]
    }

    override fun releaseService() {
        // Deletes the downloaded APK cache before releasing the app-level hold and the service.
        val cacheDir = File(externalCacheDir, "apkCache")
        CommonUtils.deleteDir(cacheDir)
        UniversalApp.INSTANCE.release(javaClass.simpleName)
        wirelessService?.releaseService()
    }

    override fun getFragment(): Fragment {
        // Reuses a fragment already attached under this tag instead of creating a second one.
        return supportFragmentManager.findFragmentByTag("report_frag_name")
            ?: ReceivingReportFragment()
    }

    fun updateReportIcon(hasFailure: Boolean) {
        // Only the normal report header shows a result icon
        if (headerType == 0) {
            headerBoard?.apply {
                if (hasFailure) {
                    reportHeaderImg.setImageResource(com.motorola.cn.migrate.universal.R.drawable.report_err)
                } else {
                    reportHeaderImg.setImageResource(com.motorola.cn.migrate.universal.R.drawable.ic_report_success)
                }
                reportHeaderImg.visibility = View.VISIBLE
            }
        }
    }

    override fun getHeaderView(reportType: Int?): View {
        // Null becomes 0. Any type other than 1, such as 2, also falls to the else branch and
        // inflates the normal header.
        headerType = reportType?:0
        return when (reportType) {
            // Report type 1: the connection was lost during transfer
            1 -> {
                // Changes the footer button's behaviour before the connection-lost header is
                // returned.
                updateConnLostFooter()
                ConnLostReportHeaderBinding.inflate(layoutInflater).root

            }
            else -> with(ReportHeaderLayoutBinding.inflate(layoutInflater)) {
                headerBoard = this
                root
            }
        }
    }

    private fun updateConnLostFooter() {
        reportFooter?.apply {
            // During OOBE the button continues setup. It hands off the OOBE intent first, then on
            // the IO dispatcher deletes the cached DB files, the MigrationData folder and the APK
            // cache and releases the service. It finishes only after that cleanup completes.
            if (SystemUtils.isOOBE(this@ReceivingReportActivity)) {
                transferCompleteBtn.text = getString(com.motorola.cn.migrate.universal.R.string.next)
                transferCompleteBtn.setOnClickListener {
                    lifecycleScope.launch {
                        SystemUtils.gotoNextOOBE(wirelessService?.oobeIntent,
                            this@ReceivingReportActivity)
                        withContext(Dispatchers.IO) {
                            CommonUtils.deleteDBFilesCache(application)
                            CommonUtils.deleteDir(File(dataDir, "MigrationData"))
                            CommonUtils.deleteDir(File(externalCacheDir, "apkCache"))
                            wirelessService?.releaseService()
                        }
                        finish()
                    }
                }
            } else {
                // Outside OOBE the button restarts pairing. It clears the APK cache, resets the
                // view model's not-successful APKs, releases the service with true and opens the
                // QR screen.
                transferCompleteBtn.text = getString(com.motorola.cn.migrate.universal.R.string.connect_again)
                transferCompleteBtn.setOnClickListener {
                    lifecycleScope.launch {
                        val cacheDir = File(externalCacheDir, "apkCache")
                        CommonUtils.deleteDir(cacheDir)
                        viewModel.resetNotSuccessApks()
                        wirelessService?.releaseService(true)
                        startActivity(Intent(this@ReceivingReportActivity,
                            ShowQrActivity::class.java))
                        finish()
                    }
                }
            }
        }
    }

    override fun gotoNextOOBE() {
        // Records in system settings that the mover has run before moving on to the next OOBE
        // step.
        Settings.System.putInt(contentResolver, KEY_MOVER_HAS_RUN_OOBE, 1)
        SystemUtils.gotoNextOOBE(wirelessService?.oobeIntent, this)
    }

    override fun onBackPressed() {
        // Releases before calling super, so the cache and service are freed when back closes the
        // report.
        releaseService()
        super.onBackPressed()
    }

    override fun getActivityTitle(): String {
        return getString(R.string.import_report)
    }

}
