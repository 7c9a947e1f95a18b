/*
 * Shows the old device's settings items as Compose content and lets the user tick them by group or
 * one at a time. The activity-scoped view model supplies the list. onResume queries it in a
 * coroutine, the select-all observer replaces it, and each checkbox callback sets isSelected on
 * the matching items in that shared list and then calls notifyUpdate. The selectionState observer
 * rebuilds the content from the list. The list stays null until a query or select-all fills it.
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
import com.motorola.cn.migrate.brcore.settings.SettingsCategory
import com.motorola.cn.migrate.brcore.settings.SettingsItem
import com.motorola.cn.migrate.olddevice.data.SettingsDetailViewModel
import com.motorola.cn.migrate.olddevice.dataselect.compose.SettingsDetails
import com.motorola.cn.migrate.universal.DMLog
import kotlinx.coroutines.launch

class SelectSettingsFragment : Fragment() {
    private lateinit var contentView: ComposeView
    private val viewModel: SettingsDetailViewModel by activityViewModels()
    /**
     * Both callbacks change these items in place, so the next content rebuild passes the same
     * objects back to SettingsDetails.
     */
    private var _viewModelList: ArrayList<SettingsItem>? = null

    /**
     * The group positions 0 to 3 are matched by groupCheckChanged. PERSONALIZE has no branch of
     * its own and falls into else.
     */
    companion object {
        const val PERSONALIZE = 0
        const val HOME_SETTINGS = 1
        const val WIFI_INFO = 2
        const val PKB = 3
        const val TAG = "SettingsDetails"
    }

    /**
     * For example, position 1 with true selects every HOME_SETTINGS item. Position 0, or any
     * unmatched number, toggles every item outside the three named categories.
     */
    private val groupCheckChanged = { groupPosition: Int, isChecked: Boolean ->
        DMLog.d(TAG, "$groupPosition : $isChecked")
        when (groupPosition) {
            HOME_SETTINGS -> {
                _viewModelList?.forEach { item ->
                    if (item.category == SettingsCategory.HOME_SETTINGS.name) {
                        item.isSelected = isChecked
                    }
                }
            }

            WIFI_INFO -> {
                _viewModelList?.forEach { item ->
                    if (item.category == SettingsCategory.WIFI_INFO.name) {
                        item.isSelected = isChecked
                    }
                }
            }

            PKB -> {
                _viewModelList?.forEach { item ->
                    if (item.category == SettingsCategory.PKB.name) {
                        item.isSelected = isChecked
                    }
                }
            }

            else -> {
                _viewModelList?.forEach { item ->
                    if (item.category != SettingsCategory.HOME_SETTINGS.name &&
                        item.category != SettingsCategory.WIFI_INFO.name &&
                        item.category != SettingsCategory.PKB.name) {
                        item.isSelected = isChecked
                    }
                }
            }
        }
        viewModel.notifyUpdate()
    }

    /**
     * WIFI_INFO and the volume, font-size and display-size categories toggle as a block, so
     * ticking one VOLUME item sets all VOLUME items. Any other item is matched by name, so items
     * sharing a name change together.
     */
    private val itemCheckChanged = { item: SettingsItem, isChecked: Boolean ->
        when (item.category) {
            SettingsCategory.WIFI_INFO.name -> {
                _viewModelList?.forEach { settingsItem ->
                    if (settingsItem.category == SettingsCategory.WIFI_INFO.name) {
                        settingsItem.isSelected = isChecked
                    }
                }
            }

            SettingsCategory.VOLUME.name, SettingsCategory.FONT_SIZE.name, SettingsCategory.DISPLAY_SIZE.name -> {
                _viewModelList?.forEach { settingsItem ->
                    if (settingsItem.category == item.category) {
                        settingsItem.isSelected = isChecked
                    }
                }
            }

            else -> {
                _viewModelList?.forEach { settingsItem ->
                    if (settingsItem.name == item.name) {
                        settingsItem.isSelected = isChecked
                    }
                }
            }
        }
        viewModel.notifyUpdate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Kept in a field so the selectionState observer can replace its content later. It is
        // created here, before onViewCreated uses it.
        contentView = ComposeView(requireContext())
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Whatever setAllSelected returns becomes the list that both callbacks work on.
        viewModel.isAllSelectedState.observe(viewLifecycleOwner) { isAllSelected ->
            _viewModelList = viewModel.setAllSelected(isAllSelected)
        }
        // The emitted value is ignored. If an update arrives while the list is still null, no
        // content is set.
        viewModel.selectionState.observe(viewLifecycleOwner) { _ ->
            // Rebuild the compose content with the current list
            _viewModelList?.let { list ->
                contentView.setContent {
                    SettingsDetails(list, groupCheckChanged, itemCheckChanged)
                }
            }
        }
    }

    /**
     * Runs on every resume, so returning to the screen swaps in a fresh query result and then
     * requests a redraw.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            _viewModelList = viewModel.queryDetails()
            viewModel.notifyUpdate()
        }
    }
}
