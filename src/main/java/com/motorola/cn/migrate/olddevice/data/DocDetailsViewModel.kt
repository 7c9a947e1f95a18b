/*
 * Loads the DOCUMENTS rows of the transfer list into one list that the screen edits in place,
 * publishes their (selected, total) counts, and writes the whole list back to the DAO when asked.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.DetailSelectionPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao

/**
 * Document rows of the transfer list, for the document detail screen.
 */
class DocDetailsViewModel(app: Application, private val itemDao: TransferItemDao) :
    DetailsViewModel(app) {

    companion object {
        const val TAG = "DocDetailsViewModel"
    }

    /**
     * Returned by queryDetails and setAllSelected, so the screen holds this same instance and its
     * check boxes change the rows in place.
     */
    private val viewModelList = ArrayList<DetailSelectionPOJO>()

    suspend fun queryDetails(): ArrayList<DetailSelectionPOJO> {
        val details = itemDao.querySelectDetailsByCategory(FileCategory.DOCUMENTS.name)
        // Clearing and refilling keeps valid the instance the screen already holds.
        viewModelList.clear()
        viewModelList.addAll(details)
        // Posted rather than set: the fragment keeps the returned list only after this returns,
        // and its selectionState observer draws nothing while it has no list.
        selectionState.postValue(selectionSummary())
        return viewModelList
    }

    fun notifyUpdate() {
        updateSelectionSummary()
    }

    /**
     * Marks every row and publishes the counts at once; with 4 rows, setAllSelected(false) gives
     * (0, 4).
     */
    fun setAllSelected(selectAll: Boolean): ArrayList<DetailSelectionPOJO> {
        DMLog.d(TAG, "All selected : $selectAll")
        viewModelList.forEach { it.isSelected = selectAll }
        updateSelectionSummary()
        return viewModelList
    }

    override fun getUnselectedCount(): Int {
        // An empty list gives 0, so it reads as everything selected.
        return viewModelList.count { !it.isSelected }
    }

    override fun updateSelectionSummary() {
        // Set synchronously, so this must run on the main thread.
        selectionState.value = selectionSummary()
    }

    /**
     * The whole list is written, rows whose selection did not change included.
     */
    override suspend fun persistsSelection() {
        DMLog.d(TAG, "Persist list...")
        itemDao.updateItemSelection(viewModelList)
    }

    /**
     * Example: 5 rows with 2 selected give (2, 5).
     */
    private fun selectionSummary() =
        Pair(viewModelList.count { it.isSelected }, viewModelList.size)
}
