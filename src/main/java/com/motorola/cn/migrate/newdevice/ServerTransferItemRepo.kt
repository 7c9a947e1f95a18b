/*
 * Wraps the item DAO of the transfer list database opened for one transaction ID, for the
 * receiving side. It marks items applied or failed and exposes queries and flows for APKs,
 * settings files, wallpapers and category selections. The DAO is fixed at construction, so each
 * instance reads and writes only that transaction's database. Lookups that find no row return
 * INVALID_ROW_ID instead of throwing, so callers must check for it before using the ID.
 */
package com.motorola.cn.migrate.newdevice

import android.app.Application
import android.app.WallpaperManager
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.AddedDatePOJO
import com.motorola.cn.migrate.universal.room.ApplyStatePOJO
import com.motorola.cn.migrate.universal.room.CategorySelectStatePOJO
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.ErrorTypePOJO
import com.motorola.cn.migrate.universal.room.IsAppliedPOJO
import com.motorola.cn.migrate.universal.room.TransferItemDao
import com.motorola.cn.migrate.universal.room.TransferListDB
import com.motorola.cn.migrate.universal.room.UniSimplePOJO
import kotlinx.coroutines.flow.Flow

class ServerTransferItemRepo(app: Application, transactionID: String) {
    /**
     * Assigned once in init; every method goes through it.
     */
    private val itemDao: TransferItemDao

    companion object {
        const val TAG = "TransferItemRepo"
        /**
         * Returned directly by setAppliedByFullPath, and wrapped in a UniSimplePOJO by
         * queryApkRow, when no row matches.
         */
        const val INVALID_ROW_ID = -1
    }

    init {
        val listDB = TransferListDB.getDatabase(app, transactionID)
        itemDao = listDB.itemDao()
    }

    suspend fun setAppliedByFullPath(fullPath: String): Int {
        // Only the first matching row is updated; any other rows with the same path keep their
        // state.
        val dest = itemDao.queryItemByPath(fullPath)
        if (dest.isEmpty()) {
            return INVALID_ROW_ID
        }
        val rowID = dest[0].id
        // Marking applied writes SUCCESS as the error type together with the applied flag.
        val pojo = ApplyStatePOJO(rowID, true, ErrorType.SUCCESS.value)
        itemDao.updateItemAppliedState(pojo)
        return rowID
    }

    suspend fun setAppliedByRowID(rowID: Int) {
        val pojo = ApplyStatePOJO(rowID, true, ErrorType.SUCCESS.value)
        itemDao.updateItemAppliedState(pojo)
    }

    suspend fun setApplyFailedByRowID(rowID: Int) {
        // A failed apply stores false with APPLY_FAILED, so a row can be told apart from one still
        // untouched.
        val pojo = ApplyStatePOJO(rowID, false, ErrorType.APPLY_FAILED.value)
        itemDao.updateItemAppliedState(pojo)
    }

    fun observeNotHandledApks(): Flow<List<IsAppliedPOJO>> {
        return itemDao.observeNotHandledApks()
    }

    suspend fun getNotHandledAPKs(): List<UniSimplePOJO> {
        return itemDao.queryNotHandledApks()
    }

    fun observerLauncherFile(): Flow<List<ApplyStatePOJO>> {
        // The launcher backup is looked up by this fixed file name among settings files.
        return itemDao.observeSettingsFile("launcher_backup_file.zip")
    }

    fun observeNotTransferredSettingsFile(): Flow<List<UniSimplePOJO>> {
        return itemDao.observeNotTransferredByCategory(FileCategory.SETTINGS.name)
    }

    fun observerWallpaperFile(whichWallpaper: Int): Flow<List<ApplyStatePOJO>> {
        // Any flag other than FLAG_SYSTEM, including FLAG_LOCK or a combined value, selects the
        // lock wallpaper file.
        val wallpaperName = if (whichWallpaper == WallpaperManager.FLAG_SYSTEM) {
            "home_wallpaper.png"
        } else {
            "lock_wallpaper.png"
        }
        return itemDao.observeSettingsFile(wallpaperName)
    }

    suspend fun queryApkRow(pkgName: String): UniSimplePOJO {
        val list = itemDao.queryApkRowID(pkgName)
        // An empty result is turned into a placeholder carrying INVALID_ROW_ID; otherwise the
        // first row wins.
        return if (list.isEmpty()) {
            UniSimplePOJO(INVALID_ROW_ID)
        } else list[0]
    }

    suspend fun querySelectedByCategory(fileCategory: FileCategory): List<CategorySelectStatePOJO> {
        return itemDao.querySelectedByCategory(fileCategory.name)
    }

    suspend fun setAppliedByCategory(category: FileCategory) {

        // Each selected row is marked applied with its own update, not one batch; an empty
        // selection does nothing.
        val dest = itemDao.querySelectedByCategory(category.name)
        for (pojo in dest) {
            val rowID = pojo.id
            val applyState = ApplyStatePOJO(rowID, true, ErrorType.SUCCESS.value)
            itemDao.updateItemAppliedState(applyState)
        }
    }

    suspend fun setErrorType(itemID: Int, errorType: ErrorType) {
        val checkPOJO = ErrorTypePOJO(itemID, errorType.value)
        itemDao.setErrorType(checkPOJO)
    }

    suspend fun queryAddedDate(fullPath: String): List<AddedDatePOJO> {
        return itemDao.queryAddedDate(fullPath)
    }
}
