/*
 * Shows the per-category result of a received transfer as a list, with rows loaded from a view
 * model that the fragment shares with its host activity. The list is filled once the view exists,
 * and filled again when the details screen returns RESULT_APK. Each fill updates the activity's
 * report icon, logs a check-in result and uploads logs. Tapping a row shows a reason dialog or
 * opens ReceiveFailedDetailsActivity, depending on the category and whether that row succeeded.
 */
package com.motorola.cn.migrate.newdevice.report

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.universal.checkin.CheckInWrapper
import com.motorola.cn.migrate.universal.checkin.EventLogger
import com.motorola.cn.migrate.universal.databinding.ReceivingReportLayoutBinding
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.report.ReportAdapter
import com.motorola.cn.migrate.universal.widgets.ReportItemDecoration
import com.motorola.myui.dialog.MotoAlertDialog
import kotlinx.coroutines.launch

class ReceivingReportFragment: Fragment() {
    /**
     * The view model is scoped to the activity's store, so the activity and this fragment share
     * one instance, and the activity's default factory must be able to build it.
     */
    private val viewModel by ViewModelLazy(ReceivingReportVm::class, {requireActivity().viewModelStore}, {requireActivity().defaultViewModelProviderFactory})
    private lateinit var binding: ReceivingReportLayoutBinding
    /**
     * Only RESULT_APK reloads the list; any other result leaves the current rows as they are.
     */
    private val detailsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == ReceiveFailedDetailsActivity.RESULT_APK) {
            fillReportList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ReceivingReportLayoutBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The decoration and layout manager are set before fillReportList, which later attaches
        // the adapter.
        binding.reportList.run {
            addItemDecoration(ReportItemDecoration(requireContext(), 0))
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }
        fillReportList()
    }

    private fun fillReportList() {
        lifecycleScope.launch {
            val list = viewModel.getApplyReportData()
            (activity as ReceivingReportActivity).updateReportIcon(list.any { it.successCount < it.totalCount || it.totalCount == 0 })
            // Logs TrnsRslt as 4 if any category failed and as 1 otherwise, and uploads logs in
            // both cases.
            if (list.any { it.successCount < it.totalCount || it.totalCount == 0 }) {
                CheckInWrapper.logInt(requireContext(), "TrnsRslt", 4)
                EventLogger.uploadLogs(requireContext())
            } else {
                CheckInWrapper.logInt(requireContext(), "TrnsRslt", 1)
                EventLogger.uploadLogs(requireContext())
            }
            val adapter = ReportAdapter(20) { category, success ->
                when (category) {
                    // These database-backed categories always get a reason dialog instead of a
                    // details page, whatever the success flag says.
                    FileCategory.CONTACTS, FileCategory.SMS, FileCategory.CALL_LOG, FileCategory.CALENDAR, FileCategory.IOS_CONTACT, FileCategory.IOS_CALENDAR -> {
                        // Runs in a separate coroutine because the failed-files query suspends
                        // while the click callback does not.
                        lifecycleScope.launch {
                            val notApplied = viewModel.getFailedDbFilesReport(category)
                            // Something was never transferred: not received; otherwise it arrived but could not be written
                            if (notApplied.any { !it.isTransferred }) {
                                showReasonDialog(getString(R.string.file_not_received))
                            } else {
                                showReasonDialog(getString(R.string.no_write_permission))
                            }
                        }
                    }

                    FileCategory.SETTINGS -> {
                        // A successful settings row opens details, and a failed one is reported as
                        // not received.
                        if (success) gotoDetailsPage(category) else showReasonDialog(getString(R.string.file_not_received))
                    }

                    else -> {
                        gotoDetailsPage(category)
                    }
                }
            }
            // A new adapter replaces the old one on each fill, so a reload after RESULT_APK
            // rebuilds all rows.
            adapter.submitData(list)
            binding.reportList.adapter = adapter
        }
    }

    private fun gotoDetailsPage(category: FileCategory) {
        val intent = Intent(context, ReceiveFailedDetailsActivity::class.java)
        intent.putExtra("extra_category", category.name)
        // The transfer id lets the details page show the same transfer as this report.
        intent.putExtra("extra_trans_id", viewModel.transID)
        // The result comes back to detailsLauncher, which decides whether to reload.
        detailsLauncher.launch(intent)
    }

    private fun showReasonDialog(reason: String) {
        val dialog = MotoAlertDialog.Builder(requireContext()).run {
            setTitle(reason)
            setPositiveButton(getString(com.motorola.cn.migrate.universal.R.string.got_it)) { dialog, _ ->
                dialog?.dismiss()
            }
            create()
        }
        dialog.show()
    }

    companion object {
        const val TAG = "ReceivingReportFragment"
    }
}
