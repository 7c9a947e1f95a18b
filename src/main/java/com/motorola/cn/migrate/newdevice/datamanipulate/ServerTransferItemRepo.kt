/*
 * Wraps the TransferItemDao of one transaction to mark transfer items as transferred, applied or
 * failed, and to look up or observe particular rows. Each instance opens the TransferListDB for
 * the given transactionID once in init, and every method then calls straight into that DAO.
 * Lookups that find nothing return INVALID_ROW_ID, either bare or inside a UniSimplePOJO, so
 * callers must check for -1 before using the ID. The observe methods hand back the DAO's Flow
 * unchanged, while the suspend methods each run queries or updates.
 */
package com.motorola.cn.migrate.newdevice.datamanipulate

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.AddedDatePOJO
import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.CategorySelectionPOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.ErrorTypePOJO
import com.motorola.cn.migrate.universal.room.IsTransferredPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import kotlinx.coroutines.flow.Flow

class ServerTransferItemRepo(app: Application, transactionID: String) {

    private val itemDao: TransferItemDao

    companion object {
        const val TAG = "TransferItemRepo"
        const val INVALID_ROW_ID = -1
    }

    init {
        val db = TransferListDB.getDatabase(app, transactionID)
        itemDao = db.itemDao()
    }

    /**
     * Uses only the first row returned for fullPath, so if several rows share a path just that one
     * is marked applied with SUCCESS. Returns its ID, or -1 when no row matches.
     */
    suspend fun setAppliedByFullPath(fullPath: String): Int {
        val list = itemDao.queryItemByPath(fullPath)
        if (list.isEmpty()) {
            return INVALID_ROW_ID
        }
        val rowID = list[0].id
        val state = ApplyStatePOJO(rowID, true, ErrorType.SUCCESS.value)
        itemDao.updateItemAppliedState(state)
        return rowID
    }

    suspend fun setAppliedByRowID(rowID: Int) {
        val state = ApplyStatePOJO(rowID, true, ErrorType.SUCCESS.value)
        itemDao.updateItemAppliedState(state)
    }

    suspend fun setTransferredById(rowID: Int) {
        itemDao.updateTransferredState(IsTransferredPOJO(rowID, true))
    }

    /**
     * Counterpart of setAppliedByRowID: stores applied as false together with APPLY_FAILED instead
     * of SUCCESS.
     */
    suspend fun setApplyFailedByRowID(rowID: Int) {
        val state = ApplyStatePOJO(rowID, false, ErrorType.APPLY_FAILED.value)
        itemDao.updateItemAppliedState(state)
    }

    suspend fun getNotHandledAPKs(): List<UniSimplePOJO> {
        return itemDao.queryNotHandledApks()
    }

    suspend fun getNotAppliedApks(): List<UniSimplePOJO> {
        return itemDao.queryNotAppliedApks()
    }

    fun observeLauncherFile(): Flow<List<ApplyStatePOJO>>{
        return itemDao.observeSettingsFile("launcher_backup_file.zip")
    }

    fun observeWechatFiles():Flow<List<ApplyStatePOJO>>{
        return itemDao.observeWechatFiles("com.tencent.mm",  "pm_data.zip")
    }

    fun observeNotTransferredSettingsFile(): Flow<List<UniSimplePOJO>>{
        return itemDao.observeNotTransferredByCategory(FileCategory.SETTINGS.name)
    }

    suspend fun queryWallpaperByType(wallpaperFlag: Int):ApplyStatePOJO?{
        // Flag 1 picks the home wallpaper file; any other value, including 0 or negatives, picks
        // the lock wallpaper. The nullable DAO result is passed through as is.
        val fileName = if (wallpaperFlag == 1) "home_wallpaper.png" else "lock_wallpaper.png"
        return itemDao.querySettingsFile(fileName)
    }

    suspend fun queryDataRow(pkgName: String): UniSimplePOJO {
        val rowID = itemDao.queryDataRowID(pkgName)
        // An empty result becomes a placeholder holding -1 rather than null; otherwise the first
        // row is returned. queryApkRow follows the same rule.
        if (rowID.isEmpty()) return UniSimplePOJO(INVALID_ROW_ID)
        return rowID[0]
    }

    suspend fun queryApkRow(pkgName: String): UniSimplePOJO {
        val rowID = itemDao.queryApkRowID(pkgName)
        if (rowID.isEmpty()) return UniSimplePOJO(INVALID_ROW_ID)
        return rowID[0]
    }

    suspend fun getSelectedApp(): String {
        // Selected rows of the APKS category are serialized as a JSON array of
        // CategorySelectionPOJO; the parameterized type token keeps the element type for Gson.
        val list = itemDao.querySelectedApks(FileCategory.APKS.name, true)
        DMLog.d(TAG, "Send app data to launcher")
        return Gson().toJson(
            list,
            TypeToken.getParameterized(List::class.java, CategorySelectionPOJO::class.java).type
        )
    }

    suspend fun setAppliedByCategory(category: FileCategory) {
        // Updates rows one at a time, so a category with n rows issues n separate updates; an
        // empty category changes nothing.
        val list = itemDao.querySelectedByCategory(category.name)
        list.forEach {
            itemDao.updateItemAppliedState(ApplyStatePOJO(it.id, true, ErrorType.SUCCESS.value))
        }
    }

    suspend fun setErrorType(itemID: Int, errorType: ErrorType) {
        val errorTypePOJO = ErrorTypePOJO(itemID, errorType.value)
        itemDao.setErrorType(errorTypePOJO)
    }

    suspend fun queryAddedDate(fullPath: String): List<AddedDatePOJO> {
        return itemDao.queryAddedDate(fullPath)
    }
}
