/*
 * Shows the old device's sending report on top of the shared MigrationReportActivity screen.
 * onCreate binds to ClientService, and when the binder arrives it sets the connection-lost footer
 * (report type 1) and fills the standard header with the transferred total from the view model.
 * getHeaderView picks the header layout and records its type, which updateReportIcon checks so the
 * result icon only goes on the standard header; SendingReportFragment calls updateReportIcon once
 * its data is loaded. onDestroy stops Wi-Fi Direct listening and the service.
 */
package com.motorola.cn.migrate.olddevice.report

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.motorola.cn.migrate.olddevice.ClientService
import com.motorola.cn.migrate.olddevice.R
import com.motorola.cn.migrate.universal.databinding.ConnLostReportHeaderBinding
import com.motorola.cn.migrate.universal.databinding.ReportHeaderLayoutBinding
import com.motorola.cn.migrate.universal.qrcode.ScanQrActivity
import com.motorola.cn.migrate.universal.report.MigrationReportActivity
import com.motorola.cn.migrate.universal.room.TransferListDB
import kotlinx.coroutines.launch

class SendingReportActivity: MigrationReportActivity() {
    /**
     * Set only in the bind callback and null until then, so every use goes through a safe call.
     */
    private var clientService: ClientService.ClientBinder? = null
    /**
     * Inflated only for the standard header; it stays null for the connection-lost header, so the
     * header text and icon updates are skipped then.
     */
    private var headerBoard: ReportHeaderLayoutBinding? = null
    /**
     * Copy of the type passed to getHeaderView, with null stored as 0; updateReportIcon acts only
     * when it is 0.
     */
    private var headerType = 0
    /**
     * Assigned in initViewModel, and reading it before that throws.
     */
    lateinit var viewModel: SendingReportVm

    override fun getActivityTitle(): String = getString(R.string.sending_report_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tag = SendingReportActivity::class.java.simpleName
        bindToService(
            ClientService::class.java, tag
        ) { service ->
            clientService = service as ClientService.ClientBinder
            // report type 1: connection lost
            if (reportType == 1) {
                updateConnLostFooter()
            }
            headerBoard?.apply {
                // Runs in the activity's lifecycle scope, so the work is cancelled if the activity
                // is destroyed first.
                lifecycleScope.launch {
                    headerTitle.text = getString(R.string.data_export_complete)
                    checkDataTitle.text =
                        getString(R.string.old_phone_check_data_title)
                    // With no bound service the total is computed over an empty list.
                    val totalSize =
                        viewModel.getTransferredLiteral(clientService?.getDownloadList() ?: ArrayList())
                    totalAmount.text =
                        getString(com.motorola.cn.migrate.universal.R.string.total_size_report, totalSize)
                }
            }
        }
    }

    /**
     * The view model is stored against this activity, and SendingReportFragment reads the same
     * instance through activityViewModels without a factory. So this must run before the fragment
     * first asks for it, or the default factory cannot build SendingReportVm.
     */
    override fun initViewModel(transId: String) {
        val itemDao = TransferListDB
            .getDatabase(this, transId).itemDao()
        val vmFactory = SendingVmFactory(application, itemDao)
        viewModel = ViewModelProvider(this, vmFactory)[SendingReportVm::class.java]
    }

    override fun releaseService() {
        clientService?.releaseService()
    }

    override fun getFragment(): Fragment {
        // Reuses a fragment already registered under this tag so that a second report fragment is
        // not created.
        val reportFrag = supportFragmentManager.findFragmentByTag("report_frag_name")
        return reportFrag ?: SendingReportFragment()
    }

    /**
     * Called by SendingReportFragment with whether any category failed.
     */
    fun updateReportIcon(hasFailure: Boolean) {
        if (headerType == 0) {
            headerBoard?.apply {
                if (hasFailure) {
                    reportHeaderImg.setImageResource(
                        com.motorola.cn.migrate.universal.R.drawable.report_err
                    )
                } else {
                    reportHeaderImg.setImageResource(
                        com.motorola.cn.migrate.universal.R.drawable.ic_report_success
                    )
                }
                reportHeaderImg.visibility = View.VISIBLE
            }
        }
    }

    override fun getHeaderView(reportType: Int?): View {
        // A null type is treated as 0, the standard header.
        headerType = reportType ?: 0
        return when (reportType) {
            1 -> {
                ConnLostReportHeaderBinding.inflate(layoutInflater).root
            }

            else -> {
                headerBoard = ReportHeaderLayoutBinding.inflate(layoutInflater)
                // The non-null assertion holds because headerBoard was assigned on the line above.
                headerBoard!!.root
            }
        }
    }

    private fun updateConnLostFooter() {
        // If isOOBE is true, the button closes the report and goes to the home screen. Otherwise
        // it reopens QR scanning so that a new connection can be made.
        if (clientService?.isOOBE == true) {
            reportFooter?.transferCompleteBtn?.text =
                getString(R.string.complete_and_exit)
            reportFooter?.transferCompleteBtn?.setOnClickListener {
                finish()
                val startMain = Intent(Intent.ACTION_MAIN)
                startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startMain.addCategory(Intent.CATEGORY_HOME)
                this@SendingReportActivity.startActivity(startMain)
            }
        } else {
            reportFooter?.transferCompleteBtn?.text =
                getString(R.string.connect_again)
            reportFooter?.transferCompleteBtn?.setOnClickListener {
                finish()
                this@SendingReportActivity.startActivity(
                    Intent(
                        this@SendingReportActivity,
                        ScanQrActivity::class.java
                    )
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both calls are skipped if the service never bound.
        clientService?.stopListenToWifiDirect()
        clientService?.stopService()
    }
}
