/*
 * Holds one category's selection rows loaded from TransferItemDao and lets callers select or clear
 * all of them, publishing counts through selectionState after each change. queryDetails must run
 * first to load rows, and persistsSelection writes the same list back through the dao.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.DetailSelectionPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao

class DataDetailsViewModel(app: Application, private val itemDao: TransferItemDao) : DetailsViewModel(app) {
    /**
     * queryDetails returns this same instance, so a caller holding it sees rows that
     * setAllSelected replaces later.
     */
    private val adapterList = ArrayList<DetailSelectionPOJO>()

    suspend fun queryDetails(category: FileCategory) : ArrayList<DetailSelectionPOJO> {
        val details = itemDao.querySelectDetailsByCategory(category.name)
        adapterList.clear()
        adapterList.addAll(details)
        updateSelectedCount()
        return adapterList
    }

    fun setAllSelected(allSelected: Boolean) {
        DMLog.d(TAG, "All selected : $allSelected")
        if (allSelected) {
            adapterList.forEachIndexed { i, item ->
                if (!item.isSelected) {
                    // Rows are replaced with new objects rather than changed in place. For flags
                    // [true, false, true], only index 1 is replaced, and the counts become (3, 3).
                    adapterList[i] = DetailSelectionPOJO(item.id, item.fileName, !item.isSelected)
                }
            }
        } else {
            adapterList.forEachIndexed { i, item ->
                if (item.isSelected) {
                    adapterList[i] = DetailSelectionPOJO(item.id, item.fileName, !item.isSelected)
                }
            }
        }
        updateSelectedCount()
    }

    override fun getUnselectedCount(): Int {
        return adapterList.filterNot { it.isSelected }.size
    }

    fun updateSelectedCount() {
        val selectedCount = adapterList.filter{ it.isSelected }
        // The pair is (selected, total): 2 of 5 selected gives (2, 5), and an empty list gives (0,
        // 0).
        selectionState.value = Pair(selectedCount.size, adapterList.size)
    }

    override suspend fun persistsSelection() {
        DMLog.d(TAG, "Persist list...")
        itemDao.updateItemSelection(adapterList)
    }

    override fun notifySelectionState() {}

    companion object {
        const val TAG = "DataDetailsViewModel"
    }
}
