/*
 * Shows a vertical list whose rows come from the activity-scoped view model and rebuilds it on
 * every resume. Row clicks pass the adapter's list to updateAdapterData, and each all-selected
 * value is turned into a new list by setAllSelected and submitted to the adapter.
 */
package com.motorola.cn.migrate.olddevice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.olddevice.data.SettingsDetailViewModel
import com.motorola.cn.migrate.universal.databinding.SysSettingsSelectLayoutBinding
import kotlinx.coroutines.launch

class SysSettingsSelectFragment: Fragment() {
    // Shared with the hosting activity
    private val viewModel: SettingsDetailViewModel by activityViewModels()

    private lateinit var binding: SysSettingsSelectLayoutBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // binding is lateinit and set only here, so onResume relies on onCreateView having run
        // first.
        binding = SysSettingsSelectLayoutBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        binding.settingsList.let {
            // The layout manager and adapter are made anew on every resume, so the list is empty
            // until the query below submits its rows.
            it.layoutManager = LinearLayoutManager(requireActivity()).apply { orientation = RecyclerView.VERTICAL }
            val adapter = SysSettingsSelectAdapter()
            adapter.setOnItemClickListener { list -> viewModel.updateAdapterData(list) }
            it.adapter = adapter
            // The query runs in the fragment's scope on each resume and fills only the adapter
            // made in this call.
            lifecycleScope.launch {
                val list = viewModel.queryDetails()
                adapter.submitData(list)
            }
            // Observing with the view's lifecycle as owner keeps this callback alive only as long
            // as this fragment's view, and the previous resume's callback is dropped first.
            viewModel.isAllSelectedState().removeObservers(viewLifecycleOwner)
            viewModel.isAllSelectedState().observe(viewLifecycleOwner) { selected ->
                val list = viewModel.setAllSelected(selected)
                adapter.submitData(list)
            }
        }
    }
}
