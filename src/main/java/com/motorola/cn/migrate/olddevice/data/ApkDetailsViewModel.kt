/*
 * Keeps the app-selection screen's working list of rows, reads stored APK and app-data selections
 * from TransferItemDao and writes the edited selection back. Callers load rows with
 * queryCanMigrate or queryAppData, hand them to updateDataSource, toggle them with setAllSelected
 * and finish with persistsSelection. Both updateDataSource and setAllSelected end in
 * updateSelectionSummary, which republishes totalSize and selectionState. WeChat data is handled
 * specially when selecting and when persisting.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.ApkSelectDetails
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.AppDetailsPOJO
import com.motorola.cn.migrate.universal.room.DetailSelectionPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao

class ApkDetailsViewModel(
    app: Application, private val itemDao: TransferItemDao,
    private val cannotMigrateList: ArrayList<ApkSelectDetails>?, val canDownloadList: ArrayList<DownloadAppItem>?
) : DetailsViewModel(app) {
    companion object {
        const val TAG = "DataDetailsViewModel"
    }

    /**
     * Working rows owned by this view model; the summary and persistence read only this list.
     */
    private val dataList = ArrayList<AppDetailsPOJO>()

    val totalSize = MutableLiveData(0L)

    suspend fun queryCanMigrate(): ArrayList<DetailSelectionPOJO> {
        // Drops APK rows whose fileName matches a non-clone entry of cannotMigrateList, ignoring
        // case, so a non-clone "com.a.b" removes the row "COM.A.B". Clone entries never remove a
        // row, and a null list keeps every row.
        return ArrayList(
            itemDao.querySelectDetailsByCategory(FileCategory.APKS.name).filter { pojo ->
                !(cannotMigrateList?.any { apk -> !apk.isClone && apk.pkgName.equals(pojo.fileName, true) } ?: false)
            }
        )
    }

    suspend fun queryAppData(): ArrayList<DetailSelectionPOJO> {
        return ArrayList(itemDao.querySelectDetailsByCategory(FileCategory.APP_DATA.name))
    }

    fun updateDataSource(listData: ArrayList<AppDetailsPOJO>) {
        // Clearing first makes this a replace, not an append, so calling it twice keeps only the
        // second list.
        dataList.clear()
        dataList.addAll(listData)
        updateSelectionSummary()
    }

    fun getCannotMigrate(): List<ApkSelectDetails> {
        return cannotMigrateList?.toList() ?: listOf()
    }

    fun setAllSelected(allSelected: Boolean) {
        for (item in dataList) {
            // WeChat data is only selectable once the user has confirmed it
            if (item.category == FileCategory.APP_DATA.name && item.fileName == "com.tencent.mm")
                // Without the stored flag the row is forced off, even when selecting all.
                if (CommonUtils.readSp("key_is_wechat_confirmed", false)) {
                    item.isSelected = allSelected
                } else {
                    item.isSelected = false
                }
            else {
                item.isSelected = allSelected
            }

        }
        updateSelectionSummary()
    }

    override fun getUnselectedCount(): Int {
        // Clones are excluded, but unlike the summary this does not check canMigrate.
        return dataList.count { !it.isSelected && !it.isClone }
    }

    override fun updateSelectionSummary() {
        var selectedCount = 0
        var sizeSelected = 0L
        var isSelectMaxCount = 0
        dataList.forEach {
            // Only migratable rows count, even if other rows are selected. For example, with two
            // migratable rows of which one is selected with size 100, totalSize becomes 100 and
            // selectionState becomes (1, 2).
            if (it.canMigrate) {
                isSelectMaxCount++
                if (it.isSelected) {
                    ++selectedCount
                    sizeSelected += it.size
                }
            }
        }
        totalSize.value = sizeSelected
        selectionState.value = Pair(selectedCount, isSelectMaxCount)
    }

    override suspend fun persistsSelection() {
        DMLog.d(TAG, "Persist list...")
        val persistList = ArrayList<DetailSelectionPOJO>()
        for (pojo in dataList) {
            // Rows that cannot migrate are never written back, so their stored selection stays as
            // it was.
            if (pojo.canMigrate) {
                persistList.add(
                    DetailSelectionPOJO(
                        pojo.id.toInt(),
                        pojo.fileName, pojo.size, pojo.isSelected,
                        pojo.category
                    )
                )
                // Keep the selection of the pm data archive in sync with WeChat data
                if (pojo.fileName == "com.tencent.mm" && pojo.category == FileCategory.APP_DATA.name) {
                    // Only the first row named pm_data.zip is updated, and it is written right
                    // away, before the bulk update below; a missing row is logged and the loop
                    // goes on.
                    val pmList = itemDao.queryByName(fileName = "pm_data.zip")
                    if (pmList.isNotEmpty()) {
                        val pm = pmList[0]
                        pm.isSelected = pojo.isSelected
                        itemDao.updateItemSelection(arrayListOf(pm))
                    } else {
                        DMLog.e(TAG, "Oops, @pm@ data is missing!")
                    }
                }
            }
        }
        itemDao.updateItemSelection(persistList)
    }
}
