/*
 * Shows the APK selection grid, four tiles per row, backed by the activity-scoped view model. Each
 * resume builds a fresh adapter, so its icon cache starts empty. Tile taps ask the view model to
 * recount, and the select-all state is pushed into the data and redrawn. The APK details are
 * loaded in the lifecycle scope and then handed to the adapter.
 */
package com.motorola.cn.migrate.olddevice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.motorola.cn.migrate.olddevice.data.DataDetailsViewModel
import com.motorola.cn.migrate.universal.databinding.AppSelectLayoutBinding
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.DetailSelectionPOJO
import kotlinx.coroutines.launch

class AppsSelectFragment : Fragment() {

    companion object {
        const val TAG = "AppsSelectFragment"
        const val APP_GRID_COLUMN = 4
    }

    private lateinit var appsBinding: AppSelectLayoutBinding

    private val viewModel by activityViewModels<DataDetailsViewModel> { requireActivity().defaultViewModelProviderFactory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        appsBinding = AppSelectLayoutBinding.inflate(layoutInflater)
        return appsBinding.root
    }

    override fun onResume() {
        super.onResume()
        appsBinding.appsGrid.layoutManager = GridLayoutManager(requireActivity(), APP_GRID_COLUMN)
        val appGridAdapter = ApkSelectAdapter()
        appsBinding.appsGrid.adapter = appGridAdapter
        appGridAdapter.setOnItemClickListener {
            viewModel.updateSelectedCount()
        }

        // The observer is tied to the view lifecycle and removed in onPause, so only one observer
        // is active at a time.
        viewModel.isAllSelectedState().observe(viewLifecycleOwner) {
            viewModel.setAllSelected(it)
            // refreshAll rebinds every current row, so the checkboxes show each item's isSelected
            // after the change.
            appGridAdapter.refreshAll()
        }

        lifecycleScope.launch {
            // The cast needs queryDetails to return an ArrayList; any other list type throws here.
            // Until this finishes, the adapter has no items.
            val appDetails = viewModel.queryDetails(FileCategory.APKS) as ArrayList<DetailSelectionPOJO>
            appGridAdapter.setDataSource(appDetails)
            appGridAdapter.refreshAll()
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.isAllSelectedState().removeObservers(viewLifecycleOwner)
    }
}
