/*
 * Shows the iCloud receiving report as a vertical list, with one row per transfer result. The view
 * model is shared with the host activity, so the rows come from whatever data it holds when the
 * view is created. The list is set up first and then filled once, with no later updates.
 */
package com.motorola.cn.migrate.newdevice.icloud.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.motorola.cn.migrate.newdevice.icloud.viewmodel.ICloudReceivingReportVM
import com.motorola.cn.migrate.universal.databinding.ReceivingReportLayoutBinding
import com.motorola.cn.migrate.universal.widgets.ReportItemDecoration
import kotlinx.coroutines.launch

class ICloudReceivingReportFragment : Fragment() {
    private val viewModel: ICloudReceivingReportVM by activityViewModels()
    private lateinit var binding: ReceivingReportLayoutBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit and set here, so onViewCreated and fillReportList depend on this
        // running first.
        this.binding = ReceivingReportLayoutBinding.inflate(this.layoutInflater)
        return this.binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.binding.reportList.addItemDecoration(ReportItemDecoration(requireContext(), 0))
        this.binding.reportList.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        fillReportList()
    }

    private fun fillReportList() {
        lifecycleScope.launch {
            val data = viewModel.data

            val adapter = ICloudReportAdapter()
            // Data is submitted before the adapter is attached, so the list reads the full count
            // on attach without any change notification.
            adapter.submitData(data)

            binding.reportList.adapter = adapter
        }
    }
}
