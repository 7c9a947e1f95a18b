/*
 * Lists the per-category sending results. Once the view exists, it loads report data from the view
 * model it shares with SendingReportActivity. It then tells the activity whether any category
 * failed, so that the header icon matches, and shows the rows through a ReportAdapter.
 */
package com.motorola.cn.migrate.olddevice.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.motorola.cn.migrate.universal.databinding.SendingReportLayoutBinding
import com.motorola.cn.migrate.universal.report.ReportAdapter
import kotlinx.coroutines.launch

private const val REPORT_COLUMN = 10

class SendingReportFragment: Fragment() {
    private lateinit var binding: SendingReportLayoutBinding
    /**
     * Activity-scoped instance created by SendingReportActivity.initViewModel with
     * SendingVmFactory.
     */
    private val viewModel: SendingReportVm by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SendingReportLayoutBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch {
            val reportData = viewModel.getSendingReportData()
            // A row counts as failed unless totalCount is non-zero and successCount reaches it: 5
            // of 5 passes, while 4 of 5 and 0 of 0 both fail.
            val hasErr = reportData.any { !(it.successCount >= it.totalCount && it.totalCount != 0) }
            (activity as SendingReportActivity).updateReportIcon(hasErr)
            val adapter = ReportAdapter(REPORT_COLUMN)
            adapter.submitData(reportData)
            binding.reportList.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            binding.reportList.adapter = adapter
        }
    }
}
