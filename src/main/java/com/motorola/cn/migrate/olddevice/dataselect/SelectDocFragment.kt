/*
 * Shows document detail selections in a Compose view, backed by a view model shared with the host
 * activity. Each resume re-registers observers for the select-all and selection states, then loads
 * details into viewModelList in a coroutine. Selection-state changes redraw DocDetails from that
 * cached list with the two check callbacks, which update selection and call notifyUpdate.
 */
package com.motorola.cn.migrate.olddevice.dataselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.motorola.cn.migrate.brcore.settings.SettingsItem
import com.motorola.cn.migrate.olddevice.data.DocDetailsViewModel
import com.motorola.cn.migrate.olddevice.dataselect.compose.DocDetails
import com.motorola.cn.migrate.universal.room.DetailSelectionPOJO
import kotlinx.coroutines.launch

class SelectDocFragment : Fragment() {
    private lateinit var contentView: ComposeView
    /**
     * Null until setAllSelected or queryDetails returns a list; while null, selection changes draw
     * nothing and group toggles only notify.
     */
    private var viewModelList: ArrayList<DetailSelectionPOJO>? = null
    private val viewModel by activityViewModels<DocDetailsViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        contentView = ComposeView(requireContext())
        return contentView
    }

    override fun onResume() {
        super.onResume()
        // Removing first stops repeated resumes from stacking duplicate observers on the same
        // owner.
        viewModel.isAllSelectedState().removeObservers(viewLifecycleOwner)
        viewModel.isAllSelectedState().observe(viewLifecycleOwner) { isAllSelected ->
            viewModelList = viewModel.setAllSelected(isAllSelected)
        }
        viewModel.selectionState.removeObservers(viewLifecycleOwner)
        viewModel.selectionState.observe(viewLifecycleOwner) {
            viewModelList?.apply {
                contentView.setContent {
                    DocDetails(this, groupCheckChanged, itemCheckChanged)
                }
            }
        }
        // This result and the select-all observer both overwrite viewModelList, so whichever
        // assigns last decides what is drawn.
        lifecycleScope.launch {
            viewModelList = viewModel.queryDetails()
        }
    }

    /**
     * The group index is ignored, and every item takes the checked flag.
     */
    internal val groupCheckChanged = { _: Int, isChecked: Boolean ->
        viewModelList?.onEach {
            it.isSelected = isChecked
        }
        viewModel.notifyUpdate()
    }

    /**
     * Both arguments are ignored; it only asks the view model to notify observers.
     */
    internal val itemCheckChanged = { _: SettingsItem, _: Boolean ->
        viewModel.notifyUpdate()
    }
}
