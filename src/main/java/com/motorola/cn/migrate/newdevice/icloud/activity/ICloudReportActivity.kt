/*
 * Shows the iCloud import report inside the shared migration report screen. onCreate passes the
 * report string from the intent to the view model and binds WirelessService, whose binder supplies
 * the setup-wizard (OOBE) intent used when leaving. getHeaderView picks a header by report type: 1
 * gives the connection-lost header and relabels the footer button, and any other value gives the
 * completion header with the total size. startICloudReport packs the extras that this activity
 * reads back.
 */
package com.motorola.cn.migrate.newdevice.icloud.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import com.motorola.cn.migrate.newdevice.icloud.report.ICloudReceivingReportFragment
import com.motorola.cn.migrate.newdevice.icloud.viewmodel.ICloudReceivingReportVM
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.databinding.ConnLostReportHeaderBinding
import com.motorola.cn.migrate.universal.databinding.ReportHeaderLayoutBinding
import com.motorola.cn.migrate.universal.report.MigrationReportActivity

import kotlinx.coroutines.launch

class ICloudReportActivity : MigrationReportActivity() {
    /**
     * Activity-scoped, so the parsed report survives configuration changes.
     */
    private val viewModel: ICloudReceivingReportVM by viewModels()
    /**
     * Set only for the completion header; it stays null for the connection-lost report.
     */
    private var headerBoard: ReportHeaderLayoutBinding? = null
    
    /**
     * Stays null until the bind callback runs, so OOBE intents obtained earlier are null.
     */
    var wirelessService: WirelessService.ServerBinder? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val stringExtra = intent?.getStringExtra(EXTRA_TRANSFER_REPORT)
        // A missing extra reaches the parser as an empty string.
        viewModel.parseReportString(stringExtra ?: "")

        // The callback stores the binder that gotoNextOOBE and the header error path depend on.
        bindToService(WirelessService::class.java, tag = ICloudReportActivity::class.java.simpleName) {
            this.wirelessService = it as WirelessService.ServerBinder
        }
    }
    
    override fun getFragment(): Fragment {
        // Reuses a fragment already attached under this tag after recreation instead of adding a
        // second one.
        return supportFragmentManager.findFragmentByTag("report_frag_name")
            ?: ICloudReceivingReportFragment()
    }
    
    override fun getActivityTitle(): String = getString(R.string.import_report)
    
    override fun getHeaderView(reportType: Int?): View {
        val root: View
        when (reportType) {
            // Connection lost report
            1 -> {
                // A null footer silently skips the relabel.
                reportFooter?.transferCompleteBtn?.text =
                    getString(com.motorola.cn.migrate.universal.R.string.connect_again)
                root = ConnLostReportHeaderBinding.inflate(layoutInflater).root
            }
            else -> {
                val headBinding = ReportHeaderLayoutBinding.inflate(layoutInflater)
                // Runs on the main thread in the activity's scope and is cancelled if the activity
                // is destroyed.
                lifecycleScope.launch {
                    headBinding.headerTitle.text = getString(R.string.import_complete)
                    try {
                        // A missing extra yields 0, so the header shows a zero total instead of
                        // failing.
                        val size = intent?.getLongExtra(EXTRA_DOWNLOAD_SIZE, 0L) ?: 0L
                        headBinding.totalAmount.text =
                            getString(
                                com.motorola.cn.migrate.universal.R.string.total_size_report,
                                CommonUtils.sizeToSpannableString(
                                    CommonUtils.sizeToReadableText(size),
                                    this@ICloudReportActivity
                                )
                            )
                    } catch (e: Exception) {
                        // If formatting fails, cached DB files are removed, setup moves on when in
                        // OOBE, and the report closes.
                        CommonUtils.deleteDBFilesCache(application)
                        if (SystemUtils.isOOBE(this@ICloudReportActivity)) {
                            SystemUtils.gotoNextOOBE(
                                wirelessService?.getOOBEIntent(),
                                this@ICloudReportActivity
                            )
                        }
                        finish()
                    }
                }
                headerBoard = headBinding
                root = headBinding.root
            }
        }
        return root
    }

    /**
     * Left empty because the report data comes from the intent extra parsed in onCreate.
     */
    override fun initViewModel(transId: String) {
    }

    override fun gotoNextOOBE() {
        // Passes a null intent if the service has not bound yet.
        SystemUtils.gotoNextOOBE(wirelessService?.getOOBEIntent(), this)
    }

    override fun releaseService() {
        // Drops the iCloud session cookies held by the shared ICloudServiceContext instance when
        // the report is done.
        ICloudServiceContext.getInstance().clearAllCookies()
    }

    companion object {
        const val EXTRA_DOWNLOAD_SIZE = "extra_download_size"
        const val EXTRA_TRANSFER_REPORT = "extra_download_report"

        fun startICloudReport(
            activity: Context,
            downloadSize: Long,
            reportType: Int,
            icloudReport: String
        ) {
            val intent = Intent(activity, ICloudReportActivity::class.java)
            // The transaction id is always "icloud"; a reportType of 1 matches the connection-lost
            // branch of getHeaderView.
            intent.putExtra("extra_trans_id", "icloud")
            intent.putExtra("extra_report_type", reportType)
            intent.putExtra(EXTRA_DOWNLOAD_SIZE, downloadSize)
            // The whole report travels as one string extra and is parsed again in onCreate.
            intent.putExtra(EXTRA_TRANSFER_REPORT, icloudReport)
            activity.startActivity(intent)
        }
    }

}
