/*
 * Builds the app selection list for the old device. onResume installs a SelectApksAdapter once and
 * wires item clicks and the view model's all-selected state into it. A coroutine then runs
 * loadDataSource and pushes the resulting rows into both the view model and the adapter. The rows
 * are migratable apks sorted by size, each followed by its app-data row, with the non-migratable
 * packages at the end.
 */
package com.motorola.cn.migrate.olddevice.dataselect

import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.motorola.cn.migrate.olddevice.data.ApkDetailsViewModel
import com.motorola.cn.migrate.universal.StyleUtil
import com.motorola.cn.migrate.universal.databinding.AppSelectLayoutBinding
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.AppDetailsPOJO
import kotlinx.coroutines.launch

class SelectApksFragment : Fragment() {

    private val viewModel: ApkDetailsViewModel by activityViewModels()
    private lateinit var appsBinding: AppSelectLayoutBinding
    /**
     * Kept between resumes; once it is set, onResume only reattaches it and does not reload the
     * rows.
     */
    var apkAdapter: SelectApksAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        appsBinding = AppSelectLayoutBinding.inflate(layoutInflater)
        return appsBinding.root
    }

    override fun onResume() {
        super.onResume()
        appsBinding.appsList.layoutManager = LinearLayoutManager(requireContext())
        requireActivity().apply {
            StyleUtil.updateThemeIconState(this)
            apkAdapter?.let {
                appsBinding.appsList.adapter = it
                // Returns from onResume itself, not just from the lambda, because let is inline.
                return
            }
            // Starts from the view model's canDownloadList, or an empty list when that is null,
            // until the loaded rows replace it.
            val source = SelectApksAdapter(viewModel.canDownloadList ?: ArrayList())
            appsBinding.appsList.adapter = source.also { adapter ->
                this@SelectApksFragment.apkAdapter = adapter
                adapter.setOnItemClickListener {
                    viewModel.updateSelectionSummary()
                }

                // Bound to viewLifecycleOwner, so the observer is dropped along with the
                // fragment's view. Each change stores the flag in the view model and redraws every
                // row.
                viewModel.isAllSelectedState().observe(viewLifecycleOwner) { allSelected ->
                    viewModel.setAllSelected(allSelected)
                    adapter.refreshAll()
                }
            }
            this@SelectApksFragment.lifecycleScope.launch {
                loadDataSource().let {
                    viewModel.updateDataSource(it)
                    source.setDataSource(it)
                    source.refreshAll()
                    // Lets the host activity rebuild its options menu now that the rows are known.
                    requireActivity().invalidateOptionsMenu()
                }
            }
        }
    }

    private suspend fun loadDataSource(): ArrayList<AppDetailsPOJO> {
        val sources = ArrayList<AppDetailsPOJO>()

        val appDetailsList = viewModel.queryCanMigrate()
        val appDataList = viewModel.queryAppData()
        if (appDetailsList.size > 1) {
            // Ranks by apk size plus the size of the matching app data. Apk A of 50 with 100 of
            // data (150) comes before apk B of 120 with no data (120).
            appDetailsList.sortByDescending { details ->
                // sort by the sum of size between the apk and it's data
                (appDataList.firstOrNull { it.fileName == details.fileName }?.size ?: 0L) + details.size
            }
        }
        sources.addAll(appDetailsList.map {
            AppDetailsPOJO(
                id = it.id.toLong(),
                fileName = it.fileName,
                size = it.size,
                isSelected = it.isSelected,
                category = it.category,
                isClone = false,
                Process.myUserHandle().identifier,
                canMigrate = true
            )
        })

        // each app's data entry goes right after its apk entry
        appDataList.forEach { data ->
            val position = sources.indexOfFirst {
                it.fileName == data.fileName
            }
            // App data whose fileName matches no apk row is dropped. A match goes right after the
            // first row with that name, which is the apk row, since data rows are only ever
            // inserted after it.
            if (position != -1) {
                sources.add(
                    position + 1,
                    AppDetailsPOJO(
                        id = data.id.toLong(),
                        fileName = data.fileName,
                        size = data.size,
                        isSelected = data.isSelected,
                        category = FileCategory.APP_DATA.name,
                        isClone = false,
                        userId = -1000,
                        canMigrate = true
                    )
                )
            }
        }

        val cannotMigrate = viewModel.getCannotMigrate()
        // Ids are uptime seconds plus the index. For example, 3,600,500 ms gives 3600, so three
        // rows get ids 3600, 3601 and 3602.
        val ts = SystemClock.uptimeMillis() / 1000
        // These rows are never selected, have zero size and are flagged with canMigrate false so
        // they can be told apart from migratable entries.
        sources.addAll(cannotMigrate.mapIndexed { index, item ->
            AppDetailsPOJO(
                id = ts + index,
                fileName = item.pkgName,
                size = 0,
                isSelected = false,
                FileCategory.APKS.name,
                item.isClone,
                item.userId,
                canMigrate = false
            )
        })
        return sources
    }

    companion object {
        const val TAG = "AppsSelectFragment"
    }

}
