/*
 * Room queries and updates over app_data that track, per package, whether an app is selected,
 * whether it is a system app and whether its transfer has completed. Inserts replace conflicting
 * rows. The @Update methods take partial POJOs, so they match rows by primary key and change only
 * the columns each POJO holds. The two observe methods return Flow and emit again when the table
 * changes, while the rest are suspend and must be called from a coroutine.
 */
package com.motorola.cn.migrate.brcore.transport.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.motorola.cn.migrate.brcore.transport.PACKAGE_MANAGER_META_NAME

import kotlinx.coroutines.flow.Flow

@Dao
interface AppDataDao {
    /**
     * The defaults pick selected non-system apps; pass isSystemApp = true to get the selected
     * system apps.
     */
    @Query("SELECT * FROM app_data WHERE system_app = :isSystemApp AND selected = :isSelected")
    suspend fun queryAllSelectAppData(isSystemApp: Boolean = false,
                                      isSelected: Boolean = true): List<AppDataItem>

    @Query("SELECT `app_package` FROM app_data WHERE selected = :isSelected")
    suspend fun queryAllBackupApps(isSelected: Boolean = true): List<BackupAppPOJO>

    @Query("SELECT `id` FROM app_data WHERE app_package = :packageName")
    suspend fun queryAppDataItemIdByApp(packageName: String): Int

    /**
     * REPLACE removes any row that conflicts on a key and inserts the new one; the returned Long
     * is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: AppDataItem): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(itemList: List<AppDataItem>): List<Long>

    /**
     * The parameter named isCompleted binds system_app, so the defaults watch a non-system row for
     * the package-manager metadata name whose transfer_completed is true.
     */
    @Query("SELECT `id`, `transfer_completed` FROM app_data WHERE (transfer_completed = :isTransferred AND system_app = :isCompleted AND app_package = :packageName)")
    fun observePmDataTransferred(packageName: String = PACKAGE_MANAGER_META_NAME,
                                 isTransferred: Boolean = true,
                                 isCompleted: Boolean = false): Flow<Int>

    /**
     * Returns only the package names of selected apps whose transfer has not finished.
     */
    @Query("SELECT `app_package` FROM app_data WHERE (selected = :isSelected AND transfer_completed = :isCompleted)")
    suspend fun queryAllNotCompletedApps(isSelected: Boolean = true,
                                         isCompleted: Boolean = false): List<RestoreAppPOJO>

    /**
     * Emits the selected rows marked completed; passing isCompleted = false lists the ones still
     * pending instead.
     */
    @Query("SELECT * FROM app_data WHERE (selected = :isSelected AND transfer_completed = :isCompleted)")
    fun observeCompleted(isSelected: Boolean = true,
                                isCompleted: Boolean = true): Flow<List<AppDataItem>>

    @Update(entity = AppDataItem::class)
    suspend fun updateSizeState(appData: AppDataSizePOJO)

    @Update(entity = AppDataItem::class)
    suspend fun updateSelectState(selectItemList: List<AppDataSelectPOJO>)

    @Update(entity = AppDataItem::class)
    suspend fun updateRestoringState(appData: AppDataRestoringPOJO)

    @Update(entity = AppDataItem::class)
    suspend fun updateBackupCompletedState(completedState: BackupAppDataCompletedState)

    /**
     * The list overloads here and at insertItem apply a whole batch of changes in one call.
     */
    @Update(entity = AppDataItem::class)
    suspend fun updateBackupCompletedState(completedItemList: List<BackupAppDataCompletedState>)

    @Update(entity = AppDataItem::class)
    suspend fun updateRestoreCompletedState(completedState: RestoreAppDataCompletedState)

    @Update(entity = AppDataItem::class)
    suspend fun updateRestoreCompletedState(completedItemList: List<RestoreAppDataCompletedState>)
}
