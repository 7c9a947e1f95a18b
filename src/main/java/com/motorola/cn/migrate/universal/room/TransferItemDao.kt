/*
 * Defines the Room queries and updates over the transfer_items table, whose rows carry a category
 * string, selection, transfer and final-apply flags, an error_type code, sizes and paths. Methods
 * returning Flow re-run their query and emit a fresh result whenever Room sees the table change,
 * so observers follow inserts and the update methods below without polling. Suspend methods read
 * or write once and must be called from a coroutine. Boolean parameters are bound as SQLite
 * integers 0 and 1, and most default to the usual filter, so callers often pass only a category,
 * path or package name. Update methods write the objects passed to them back to existing rows
 * matched by primary key.
 */
package com.motorola.cn.migrate.universal.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.motorola.cn.migrate.universal.models.FileCategory
import kotlinx.coroutines.flow.Flow

/**
 * Room generates the implementation of every method here at build time and checks each query's
 * column names against the table and the declared return type.
 */
@Dao
interface TransferItemDao {

    /**
     * Loads every row with all columns in one read, so its cost grows with the table; the filtered
     * queries below read fewer columns.
     */
    @Query("select * from transfer_items")
    suspend fun queryAll(): List<TransferItem>

    /**
     * With the defaults the filter is item_selected = 1 and item_transferred = 0. Once every such
     * row in the category is transferred, an empty list is emitted, not null.
     */
    @Query("select error_type, save_path, item_category from transfer_items where item_category = :category and item_selected = :selected and item_transferred = :transferred")
    fun observeNotTransferredByCategory(category: String, selected: Boolean = true, transferred: Boolean = false): Flow<List<UniSimplePOJO>>

    /**
     * Only rows with error_type 0 are included, so a row drops out of the emitted list as soon as
     * any error code is set on it.
     */
    @Query("select error_type, item_name,item_category from transfer_items where item_category = :categoryName and error_type = 0")
    fun observeCategory(categoryName: String): Flow<List<CategorySelectionPOJO>>

    /**
     * The two category parameters are OR-ed, so with the defaults error-free rows of both APKS and
     * APP_DATA are emitted together; passing the same string twice narrows it to one category.
     */
    @Query("select error_type, full_path, item_category from transfer_items where (item_category = :apk or item_category = :data) and error_type = 0")
    fun observeAppData(apk: String = "APKS", data: String = "APP_DATA"): Flow<List<CategorySelectionPOJO>>

    /**
     * Unlike observeNotTransferredByCategory, item_selected is not filtered, so a transferred row
     * is emitted even if it is unselected.
     */
    @Query("select item_category, full_path,save_path from transfer_items where item_category = :thisCategory and item_transferred = :transferred")
    fun observeTransferredByCategory(thisCategory: String, transferred: Boolean = true): Flow<List<CategoryTransferredPOJO>>

    /**
     * No error_type filter here, so selected rows carrying error codes still appear with their
     * send_state.
     */
    @Query("select send_state,full_path,item_category,error_type,pkb_service from transfer_items where item_category = :thisCategory and item_selected = :selected")
    fun observeTransferStateByCategory(thisCategory: String, selected: Boolean = true): Flow<List<SendingDataPOJO>>

    /**
     * Filters on item_final_applied rather than item_transferred; with the default it lists rows
     * already applied, selected or not.
     */
    @Query("select item_selected, item_category, item_name from transfer_items where item_category = :thisCategory and item_final_applied = :applied")
    fun observeAppliedByCategory(thisCategory: String, applied: Boolean = true): Flow<List<IsAppliedPOJO>>

    /**
     * Spans all categories and keeps only error_type 2 or 7; unlike observeOverallNotTransferred
     * it leaves out code 8 and reads once.
     */
    @Query("select save_path, item_category from transfer_items where error_type in (2,7) and item_selected = :selected and item_transferred = :transferred")
    suspend fun queryNotTransferred(selected: Boolean = true, transferred: Boolean = false): List<UniSimplePOJO>

    /**
     * Sums item_applied over the matching rows; for example two rows holding 100 and 250 emit 350.
     */
    @Query("select sum(item_applied) from transfer_items where item_selected = :selected and item_transferred = :transferred and item_final_applied = :applied")
    fun observeTotalApplied(selected: Boolean = true, transferred: Boolean = true, applied: Boolean = true): Flow<Long>

    /**
     * Keyed on item_final_applied and codes 1, 7 and 8, so a row with code 7 or 8 can appear both
     * here and in observeOverallNotTransferred.
     */
    @Query("select error_type, save_path, item_category from transfer_items where error_type in (1,7,8) and item_selected = :selected and item_final_applied = :applied")
    fun observeOverallNotApplied(selected: Boolean = true, applied: Boolean = false): Flow<List<UniSimplePOJO>>

    /**
     * A row leaves this list once its item_transferred becomes 1 or its error_type moves outside
     * 2, 7 and 8.
     */
    @Query("select error_type, save_path, item_category from transfer_items where error_type in (2,7,8) and item_selected = :selected and item_transferred = :transferred")
    fun observeOverallNotTransferred(selected: Boolean = true, transferred: Boolean = false): Flow<List<UniSimplePOJO>>

    /**
     * The extra item_category != 'APP_DATA' test makes the call return an empty list whenever
     * queryCategory is APP_DATA, whatever rows exist.
     */
    @Query("select full_path, item_category, error_type from transfer_items where item_category = :queryCategory and item_category != 'APP_DATA' and error_type = 0")
    suspend fun querySelectDetailsByCategory(queryCategory: String): List<DetailSelectionPOJO>

    /**
     * Besides selection, transfer state and error_type 0, one more flag column must equal 0, so
     * rows with that flag set never reach the sending list.
     */
    @Query("select item_selected, item_name,item_category from transfer_items where item_to_tencent = 0 and item_selected = :selected and item_transferred = :transferred and error_type = 0")
    suspend fun querySendingItems(selected: Boolean = true, transferred: Boolean = false): List<SendingItemPOJO>

    /**
     * item_transferred is not tested, so selected error-free APKS rows not yet finally applied are
     * returned whether or not they were transferred.
     */
    @Query("select full_path,save_path, error_type from transfer_items where item_category = :category and error_type = 0 and item_selected = :selected and item_final_applied = :applied")
    suspend fun queryApplyFailedApks(category: String = "APKS", selected: Boolean = true, applied: Boolean = false): List<FailedApkPOJO>

    /**
     * No error_type filter, so rows with any error code are returned along with that code for the
     * caller to inspect.
     */
    @Query("select error_type,full_path from transfer_items where item_category = :category and item_selected = :selected and item_final_applied = :applied")
    suspend fun queryApplyFailedMedia(category: String, selected: Boolean = true, applied: Boolean = false): List<FailedMediaPOJO>

    /**
     * item_transferred is fixed to 1 in the SQL, so only rows already received are reported;
     * compare queryApplyFailedApks, which ignores transfer state.
     */
    @Query("select item_category, item_name, full_path, item_applied,error_type from transfer_items where item_final_applied = :applied and item_category = :category and item_selected = :selected and error_type = 0 and item_transferred = 1")
    suspend fun queryFailedApks(category: String = "APKS", selected: Boolean = true, applied: Boolean = false): List<FailedApkAndData>

    /**
     * Same filters as queryFailedApks for any category, with no default, returning path and size
     * only.
     */
    @Query("select item_category, full_path,item_applied from transfer_items where item_final_applied = :applied and item_selected = :selected and item_category = :category and error_type = 0 and item_transferred = 1")
    suspend fun queryFailedDBs(category: String, selected: Boolean = true, applied: Boolean = false): List<FailedFilePOJO>

    /**
     * thisCategory is a FileCategory enum; Room binds it by name, so FileCategory.APKS matches the
     * stored string APKS.
     */
    @Query("select (full_path) from transfer_items where item_final_applied = :applied and item_selected = :selected and item_transferred = :transferred and item_category = :thisCategory")
    suspend fun queryNotAppliedApks(thisCategory: FileCategory = FileCategory.APKS, selected: Boolean = true, transferred: Boolean = true, applied:Boolean = false): List<UniSimplePOJO>

    /**
     * Matches on full_path alone, so the same path stored under several categories yields several
     * entries; queryItemByPathAndCategory narrows by category.
     */
    @Query("select (save_path) from transfer_items where full_path = :fullPath")
    suspend fun queryItemByPath(fullPath: String): List<UniSimplePOJO>

    /**
     * Returns an empty list when no row has this path in this category.
     */
    @Query("select (save_path) from transfer_items where item_category = :queryCategory and full_path = :fullPath")
    suspend fun queryItemByPathAndCategory(fullPath: String, queryCategory: String): List<UniSimplePOJO>

    /**
     * Looks up by save_path, not full_path; if several rows match, Room maps the first row's
     * item_applied.
     */
    @Query("select item_applied from transfer_items where save_path = :fname and item_selected = :selected")
    suspend fun queryApkItemSize(fname: String, selected: Boolean = true): Long

    /**
     * Reads item_applied for every selected row not finally applied, across all categories.
     */
    @Query("select (item_applied) from transfer_items where item_final_applied = :applied and item_selected = :selected")
    suspend fun queryOverallNotApplied(selected: Boolean = true, applied: Boolean = false): List<UniSimplePOJO>

    /**
     * With all defaults it returns item_applied of the selected, transferred SETTINGS row whose
     * full_path equals the default package name.
     */
    @Query("select (item_applied) from transfer_items where item_transferred = :transferred and item_selected = :selected and item_category = :settingsCategory and full_path = :pkbPkg")
    suspend fun queryPkbDataSize(settingsCategory: String = "SETTINGS", selected: Boolean = true, transferred: Boolean = true, pkbPkg: String = "com.motorola.cn.pkbservice"): Long

    /**
     * Same lookup as queryPkbDataSize, but in APP_DATA with its own default package name.
     */
    @Query("select (item_applied) from transfer_items where item_transferred = :transferred and item_selected = :selected and item_category = :dataCategory and full_path = :wechatPKG")
    suspend fun queryWechatDataSize(dataCategory: String = "APP_DATA", selected: Boolean = true, transferred: Boolean = true, wechatPKG: String = "com.tencent.mm"): Long

    /**
     * Ignores selection and transfer state; the nullable return gives null when no row has this
     * package in this category.
     */
    @Query("select (item_applied) from transfer_items where item_category = :category and full_path = :pkgName")
    suspend fun queryAppDataSize(category: String = "APP_DATA", pkgName: String = "com.tencent.mm"): Long?

    @Query("select full_path from transfer_items where save_path = :pkgName and item_category = 'APKS'")
    suspend fun queryApkRowID(pkgName: String): List<UniSimplePOJO>

    /**
     * Matches the package through save_path, while the size queries above match through full_path;
     * only rows with error_type 0 qualify.
     */
    @Query("select full_path, pkb_service from transfer_items where item_category = :categoryName and save_path = :pkgName and error_type = 0")
    suspend fun queryDataRowID(pkgName: String, categoryName: String = "APP_DATA"): List<UniSimplePOJO>

    /**
     * The defaulted category comes first, so a call with one argument must name it, as in
     * queryApksByPkgName(pkgName = p).
     */
    @Query("select (full_path) from transfer_items where item_category = :thisCategory and save_path = :pkgName and error_type = 0")
    suspend fun queryApksByPkgName(thisCategory: String = "APKS", pkgName: String): List<UniSimplePOJO>

    /**
     * error_type must equal ErrorType.WAITING.value, unlike the failed-APK queries above, which
     * require 0.
     */
    @Query("select full_path,item_applied,item_name,item_category from transfer_items where item_category = :category and item_selected = :selected and item_final_applied = :applied and error_type = :error")
    suspend fun queryWaitingApks(category: String = "APKS", selected: Boolean = true, applied: Boolean = false, error: Int = ErrorType.WAITING.value): List<FailedApkPOJO>

    /**
     * Returns only save_path, so an empty list means no APP_DATA row uses this file name.
     */
    @Query("select (save_path) from transfer_items where save_path = :fileName and item_category = :app")
    suspend fun queryByName(app: String = "APP_DATA", fileName: String): List<DetailSelectionPOJO>

    /**
     * With all defaults it finds the selected, not finally applied APP_DATA row for the default
     * package; error_type is not checked.
     */
    @Query("select item_applied, item_name,item_category from transfer_items where item_category = :category and full_path = :fileName and item_selected = :selected and item_final_applied = :applied")
    suspend fun queryFailedData(category: String = "APP_DATA", fileName: String = "com.tencent.mm", selected: Boolean = true, applied: Boolean = false): List<FailedApkAndData>

    /**
     * Reads error-free selected APKS rows into CategorySelectionPOJO, the same type observeAppData
     * emits.
     */
    @Query("select error_type, full_path, item_category from transfer_items where item_selected = :selected and item_category = :category and error_type = 0")
    suspend fun querySelectedApks(category: String = "APKS", selected: Boolean = true): List<CategorySelectionPOJO>

    /**
     * Empty when the package row is absent, unselected or carries a nonzero error_type.
     */
    @Query("select error_type, full_path, item_category from transfer_items where item_selected = :selected and full_path = :pkgName and item_category = :category and error_type = 0")
    suspend fun querySelectedData(category: String = "APP_DATA", pkgName: String = "com.tencent.mm", selected: Boolean = true): List<CategorySelectStatePOJO>

    /**
     * One-shot counterpart of observeTransferredByCategory that also requires error_type 0.
     */
    @Query("select error_type, full_path, item_category from transfer_items where item_transferred = :transferred and item_category = :thisCategory and error_type = 0")
    suspend fun queryTransferredByCategory(thisCategory: String, transferred: Boolean = true): List<CategoryTransferredPOJO>

    /**
     * REPLACE deletes any existing row that clashes on the primary key or a unique index, then
     * inserts this one; the returned Long is the new SQLite rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: TransferItem): Long

    /**
     * item_final_applied = 0 is fixed in the SQL, so rows drop out once they are finally applied;
     * the size of the list gives the count.
     */
    @Query("select item_selected, item_category, full_path from transfer_items where item_selected = :selected and error_type = 0 and item_final_applied = 0 and item_category = :category")
    suspend fun queryCountData(category: String, selected: Boolean = true): List<CategoryCountPOJO>

    /**
     * One-shot form of observeTotalApplied with the same filters and defaults.
     */
    @Query("select sum(item_applied) from transfer_items where item_selected = :selected and item_transferred = :transferred and item_final_applied = :applied")
    suspend fun queryTotalApplied(selected: Boolean = true, transferred: Boolean = true, applied: Boolean = true): Long

    /**
     * Nullable because sum() over zero matching rows gives SQL NULL rather than 0.
     */
    @Query("select sum(item_applied) from transfer_items where item_selected = :selected and item_transferred = :transferred")
    suspend fun queryTotalTransferred(selected: Boolean = true, transferred: Boolean = true): Long?

    @Query("select sum(item_download_size) from transfer_items where item_selected = :selected")
    suspend fun querySelectedAmount(selected: Boolean = true): Long

    /**
     * count(item_name) skips rows whose item_name is NULL, so the result can be lower than the
     * number of selected error-free rows.
     */
    @Query("select count(item_name) from transfer_items where item_selected = :selected and error_type = 0")
    suspend fun querySelectedTotalCount(selected: Boolean = true): Long

    /**
     * Many rows can match, and a single Long is returned. The item_applied values of all matching
     * rows are summed into that total.
     */
    @Query("select sum(item_applied) from transfer_items where item_selected = :selected and item_category = :thisCategory and error_type = 0")
    suspend fun querySelectedAmountByCategory(thisCategory: String, selected: Boolean = true): Long

    /**
     * Selects all columns and lets Room map only those SendingDataPOJO declares; it covers both
     * app categories like observeAppData but also requires item_selected.
     */
    @Query("select * from transfer_items where item_selected = :selected and (item_category = :apk or item_category = :appData) and error_type = 0")
    fun observeAppState(apk: String = "APKS", appData: String = "APP_DATA", selected: Boolean = true): Flow<List<SendingDataPOJO>>

    /**
     * The parentheses group two branches, APKS rows with error_type 0 or APP_DATA rows for the one
     * package with error_type 0; the item_final_applied and full_path != 'manifest' tests apply to
     * both.
     */
    @Query("select error_type, item_name,item_category from transfer_items where item_final_applied = :applied and ((item_category = :apk and error_type = 0) or (item_category = :apkData and full_path = :pkgName and error_type = 0)) and full_path != 'manifest'")
    fun observeApkAndData(apk: String = "APKS", apkData: String = "APP_DATA", pkgName: String = "com.tencent.mm", applied: Boolean = true): Flow<List<IsAppliedPOJO>>

    /**
     * Matches ErrorType.NOT_HANDLED.value instead of 0; FileCategory is bound by enum name as in
     * queryNotAppliedApks.
     */
    @Query("select item_good_to_apply from transfer_items where error_type = :eType and item_selected = :selected and item_category = :thisCategory")
    suspend fun queryNotHandledApks(thisCategory: FileCategory = FileCategory.APKS, selected: Boolean = true, eType: Int = ErrorType.NOT_HANDLED.value): List<UniSimplePOJO>

    /**
     * Observing form of queryNotHandledApks, taking the category as a String rather than a
     * FileCategory.
     */
    @Query("select error_type, item_name,item_category from transfer_items where error_type = :eType and item_selected = :selected and item_category = :thisCategory")
    fun observeNotHandledApks(thisCategory: String = "APKS", selected: Boolean = true, eType: Int = ErrorType.NOT_HANDLED.value): Flow<List<IsAppliedPOJO>>

    /**
     * Same rows as querySelectedApks for any category, mapped to CategorySelectStatePOJO, the type
     * updateSelectedByCategory writes back.
     */
    @Query("select error_type, item_name,item_category from transfer_items where item_category = :category and error_type = 0 and item_selected = :selected")
    suspend fun querySelectedByCategory(category: String, selected: Boolean = true): List<CategorySelectStatePOJO>

    /**
     * Reads the selected, error-free APP_DATA row for the one package into FailedFilePOJO.
     */
    @Query("select item_selected, item_category, item_name from transfer_items where item_selected = :selected and item_category = :category and full_path = :wechatPKG and error_type = 0")
    suspend fun querySelectedSentData(category: String = "APP_DATA", wechatPKG: String = "com.tencent.mm", selected: Boolean = true): List<FailedFilePOJO>

    /**
     * Lists selected error-free rows of any category, read as FailedFilePOJO.
     */
    @Query("select item_category, item_name,item_category from transfer_items where item_selected = :selected and item_category = :category and error_type = 0")
    suspend fun querySelectedSent(category: String, selected: Boolean = true): List<FailedFilePOJO>

    /**
     * Covers both app categories and ignores error_type, but skips rows whose last-filtered flag
     * column is nonzero, as querySendingItems does.
     */
    @Query("select send_state, full_path, item_category from transfer_items where item_selected = :selected and (item_category = :apk or item_category = :app) and item_to_tencent = 0")
    suspend fun queryAppSelectedSent(apk: String = "APKS", app: String = "APP_DATA", selected: Boolean = true): List<ReportInfoPOJO>

    /**
     * Nullable single result: null when no selected, transferred row has this full_path; if
     * several match, Room maps the first.
     */
    @Query("select * from transfer_items where full_path = :settingsFile and item_selected = :selected and item_transferred = :transferred")
    suspend fun querySettingsFile(settingsFile: String, selected: Boolean = true, transferred: Boolean = true): ApplyStatePOJO?

    @Query("select order_id,save_path, item_name from transfer_items where item_selected = :selected and item_transferred = :transferred and full_path = :settingsFile and item_category = 'SETTINGS'")
    fun observeSettingsFile(settingsFile: String, selected: Boolean = true, transferred: Boolean = true): Flow<List<ApplyStatePOJO>>

    /**
     * The two paths are OR-ed inside parentheses, so the category and state filters apply to a
     * match on either path.
     */
    @Query("select order_id,save_path, item_name from transfer_items where item_selected = :selected and item_transferred = :transferred and (full_path = :wechatData or full_path = :pmData) and item_category = :appData")
    fun observeWechatFiles(wechatData: String, pmData: String, selected: Boolean = true, transferred: Boolean = true, appData: String = "APP_DATA"): Flow<List<ApplyStatePOJO>>

    /**
     * Matches save_path against the fullPath parameter, so callers must pass the saved location,
     * not a source full_path.
     */
    @Query("select order_id, added_date, file_size from transfer_items where save_path = :fullPath")
    suspend fun queryAddedDate(fullPath: String): List<AddedDatePOJO>

    /**
     * Each object is written to the row sharing its primary key; objects with no such row change
     * nothing and raise no error.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateApplyStateList(applyState: List<ApplyStatePOJO>)

    /**
     * Writes back DetailSelectionPOJO objects, the type querySelectDetailsByCategory and
     * queryByName return, so a read-modify-write round trip uses the same type.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateItemSelection(appList: List<DetailSelectionPOJO>)

    /**
     * With REPLACE, a unique-constraint clash during the update removes the clashing row instead
     * of failing the call.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateSendingState(item: SendingStatePOJO)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateTransferredState(transferItem: IsTransferredPOJO)

    /**
     * Pairs with querySelectedByCategory and querySelectedData, which read
     * CategorySelectStatePOJO.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateSelectedByCategory(updateList: List<CategorySelectStatePOJO>)

    /**
     * Pairs with querySettingsFile and the observe methods returning ApplyStatePOJO.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateItemAppliedState(applyState: ApplyStatePOJO)

    /**
     * Pairs with queryCountData, which reads CategoryCountPOJO.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateTransferredCount(countPOJO: CategoryCountPOJO)

    /**
     * Batch form of setErrorType; Room runs the whole list in one transaction, so a failure leaves
     * none of the rows changed.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setErrorTypeBatch(errorTypePOJO: List<ErrorTypePOJO>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setErrorType(errorTypePOJO: ErrorTypePOJO)

    /**
     * distinct collapses rows sharing a save_path, so each location appears once; error_type must
     * equal ErrorType.APPLY_FAILED.value.
     */
    @Query("select distinct save_path from transfer_items where item_category = :thisCategory and full_path = :pkbPkg and error_type = :error and item_selected = :selected and item_transferred = :transferred")
    suspend fun pkbFailed(thisCategory: String = "SETTINGS", pkbPkg: String = "com.mobile.cn.pkbservice", selected: Boolean = true, transferred: Boolean = true, error: Int = ErrorType.APPLY_FAILED.value): List<UniSimplePOJO>

    /**
     * Same query as pkbFailed, with APP_DATA and its own default package.
     */
    @Query("select distinct save_path from transfer_items where item_category = :thisCategory and full_path = :wechatPKG and error_type = :error and item_selected = :selected and item_transferred = :transferred")
    suspend fun wechatFailed(thisCategory: String = "APP_DATA", wechatPKG: String = "com.tencent.mm", selected: Boolean = true, transferred: Boolean = true, error: Int = ErrorType.APPLY_FAILED.value): List<UniSimplePOJO>

    /**
     * Like pkbFailed but keyed on item_final_applied = false instead of an error code, so it also
     * returns rows with any error_type that are still waiting.
     */
    @Query("select distinct save_path from transfer_items where item_category = :thisCategory and full_path = :pkbPkg and item_selected = :selected and item_transferred = :transferred and item_final_applied = :applied")
    suspend fun pkbNotApplied(thisCategory: String = "SETTINGS", pkbPkg: String = "com.mobile.cn.pkbservice", selected: Boolean = true, transferred: Boolean = true, applied: Boolean = false): List<UniSimplePOJO>

    /**
     * Same query as pkbNotApplied, with APP_DATA and its own default package.
     */
    @Query("select distinct save_path from transfer_items where item_category = :thisCategory and full_path = :wechatPKG and item_selected = :selected and item_transferred = :transferred and item_final_applied = :applied")
    suspend fun wechatNotApplied(thisCategory: String = "APP_DATA", wechatPKG: String = "com.tencent.mm", selected: Boolean = true, transferred: Boolean = true, applied: Boolean = false): List<UniSimplePOJO>
}
