/*
 * Backs up the device call log by copying every row into a local database through the DAO, then
 * reports that database's file paths, and restores by reading the database back into the system
 * call log. The restore pass reads columns by position, using the COL_IDX_* indices, from the
 * cursor the DAO's completeQueryAll() returns. It also keeps a per-row applied flag so that rows
 * inserted by an earlier run are not inserted twice. The shared isUserCanceled flag is checked
 * once per row by both loops, so setting it stops either pass after the current row.
 */
package com.motorola.cn.devicemigration.brcommon.calllogs

import android.app.Application
import android.content.ContentValues
import android.provider.CallLog
import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A repository class for managing call logs data.
 *
 * @property app The Android application context.
 */
class CallLogsRepository(val app: Application) {
    companion object {
        const val TAG = "CallLogsRepo"

        /**
         * Counter used to number the indices below in declaration order: each val takes the
         * current value and then increments it, so COL_IDX_ROW_ID is 0, COL_IDX_NUMBER is 1 and so
         * on up to COL_IDX_TRANS_STATE at 16. Reordering these lines changes every later index,
         * and the order must match the cursor's column order.
         */
        var sColIota = 0

        // Column indices of the cursor returned by completeQueryAll(). 在恢复数据时使用
        val COL_IDX_ROW_ID = sColIota++
        val COL_IDX_NUMBER = sColIota++
        val COL_IDX_DATE = sColIota++
        val COL_IDX_DURATION = sColIota++
        val COL_IDX_CALL_TYPE = sColIota++
        val COL_IDX_COUNTRY_ISO = sColIota++
        val COL_IDX_LOCATION = sColIota++
        val COL_IDX_IS_READ = sColIota++
        val COL_IDX_NUM_PRESENTATION = sColIota++
        val COL_IDX_ACCOUNT_NAME = sColIota++
        val COL_IDX_ACCOUNT_ID = sColIota++
        val COL_IDX_FEATURES = sColIota++
        val COL_IDX_DATA_USAGE = sColIota++
        val COL_IDX_TRANSCRIPTION = sColIota++
        val COL_IDX_POST_DIAL_DIGITS = sColIota++
        val COL_IDX_VIA_NUMBER = sColIota++
        val COL_IDX_TRANS_STATE = sColIota++


    }

    /**
     * DAO for the database whose files getCallLogsDBFiles reports and that restoreCallLogsDBFile
     * reads from.
     */
    val callLogsDao: CallLogsDao = CallLogsDB.getDatabase(app).itemDao()

    // 标记是否取消[恢复/备份]， 且是否已经取消
    var isUserCanceled = false

    /**
     * Copy the system call logs into the "call_logs_db_file" database and report its files.
     *
     * This function passes the paths of the database file and its "-shm" and "-wal" files to [fileCallback].
     */
    suspend fun getCallLogsDBFiles(fileCallback: suspend (String) -> Unit) {
        // Both the provider query and the per-row inserts block, so the whole backup runs on the
        // IO dispatcher.
        withContext(Dispatchers.IO) {
            // step1：获取数据并插入 Database
            app.contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                CallLogsUtils.projection,
                null, null, null
            )?.apply {
                // Rows are copied one at a time. A cancel breaks out of the loop but still falls
                // through to step 2, so the callback receives the paths of a partially filled
                // database.
                while (moveToNext()) {
                    if (isUserCanceled) {
                        CommLog.d(TAG, "Loading canceled")
                        break
                    }
                    // The CallLogsUtils constants are passed straight to the getters, so they must
                    // be positions within CallLogsUtils.projection. The is-read column becomes
                    // true only for the value 1; any other value maps to false.
                    val callItem = CallLogsItem(
                        number = getString(CallLogsUtils.NUMBER),
                        date = getLong(CallLogsUtils.DATE),
                        duration = getLong(CallLogsUtils.DURATION),
                        callType = getInt(CallLogsUtils.CALL_TYPE),
                        countryIso = getString(CallLogsUtils.COUNTRY_ISO),
                        location = getString(CallLogsUtils.GEOCODED_LOCATION),
                        isRead = getInt(CallLogsUtils.IS_READ) == 1,
                        numPresentation = getInt(CallLogsUtils.NUMBER_PRESENTATION),
                        accountName = getString(CallLogsUtils.ACCOUNT_COMPONENT_NAME),
                        accountId = getString(CallLogsUtils.ACCOUNT_ID),
                        features = getInt(CallLogsUtils.FEATURES),
                        dataUsage = getLong(CallLogsUtils.DATA_USAGE),
                        transcription = getString(CallLogsUtils.TRANSCRIPTION),
                        postDialDigits = getString(CallLogsUtils.POST_DIAL_DIGITS),
                        viaNumber = getString(CallLogsUtils.VIA_NUMBER)
                    ).apply {
                        // Transcription state is set after construction rather than through a
                        // constructor argument, but it is read from the same cursor row.
                        transState = getString(CallLogsUtils.TRANSCRIPTION_STATE)
                    }

                    callLogsDao.insertItem(callItem)
                }
                // Runs only when the query returned a cursor. A null result skips step 1 entirely
                // and still reports the file paths.
                close()
            }

            // step2：是否有必要判断 databaseFile 的状态
            app.getDatabasePath("call_logs_db_file").run {
                // The callback is given three paths: the main file and its SQLite "-shm" and
                // "-wal" companions. Recent writes may still sit in the write-ahead log, so all
                // three belong to the copy. None of the paths is checked for existence.
                fileCallback(absolutePath)
                fileCallback("$absolutePath-shm")
                fileCallback("$absolutePath-wal")
            }
        }
    }

    /**
     * Restore the call logs stored in the "call_logs_db_file" database into the system call log.
     *
     * Entries already applied are skipped; each inserted entry is marked as applied.
     */
    suspend fun restoreCallLogsDBFile() {
        // All restore work, including the DAO reads and writes and the provider inserts, runs on
        // the IO dispatcher.
        withContext(Dispatchers.IO) {
            val contentResolver = app.contentResolver
            val cursor = callLogsDao.completeQueryAll()

            var totalInserted = 0
            var totalFailed = 0
            var totalSkipped = 0
            val totalCount = cursor.count

            CommLog.d(TAG, "Start restoring Call Logs. Total from DB: $totalCount")

            val values = ContentValues()

            // The applied flag is looked up by column name, while every other field uses the fixed
            // COL_IDX_* positions.
            val isAppliedIndex = cursor.getColumnIndex("isApplied")

            try {
                while (cursor.moveToNext()) {
                    if (isUserCanceled) {
                        CommLog.e(TAG, "User canceled restore")
                        break
                    }

                    // 如果已经被应用过，跳过插入
                    if (cursor.getInt(isAppliedIndex) == 1) {
                        // Rows already marked applied by an earlier run are counted and skipped,
                        // so calling restore again resumes instead of duplicating entries.
                        totalSkipped++
                        continue
                    }

                    // Despite its name, this counter is incremented for every row about to be
                    // attempted, before the insert runs. The summary derives real failures by
                    // subtracting totalInserted from it.
                    totalFailed++

                    // 清空上次插入的数据，避免影响本次插入
                    values.clear()

                    // Local row id, later used to mark this row as applied once the provider
                    // accepts it.
                    val rowId = cursor.getInt(COL_IDX_ROW_ID)

                    // Each field is read first and then discarded if the column is SQL NULL.
                    // Integer getters on a null column would otherwise yield a value such as 0, so
                    // the check keeps that column out of values instead of writing a fake number.
                    cursor.getString(COL_IDX_NUMBER)
                        .takeUnless { cursor.isNull(COL_IDX_NUMBER) }
                        ?.let { values.put("number", it) }

                    cursor.getLong(COL_IDX_DATE)
                        .takeUnless { cursor.isNull(COL_IDX_DATE) }
                        ?.let { values.put("date", it) }

                    cursor.getLong(COL_IDX_DURATION)
                        .takeUnless { cursor.isNull(COL_IDX_DURATION) }
                        ?.let { values.put("duration", it) }

                    cursor.getInt(COL_IDX_CALL_TYPE)
                        .takeUnless { cursor.isNull(COL_IDX_CALL_TYPE) }
                        ?.let { values.put("type", it) }

                    cursor.getString(COL_IDX_COUNTRY_ISO)
                        .takeUnless { cursor.isNull(COL_IDX_COUNTRY_ISO) }
                        ?.let { values.put("countryiso", it) }

                    cursor.getString(COL_IDX_LOCATION)
                        .takeUnless { cursor.isNull(COL_IDX_LOCATION) }
                        ?.let { values.put("geocoded_location", it) }

                    // The read flag goes back to the provider as an integer, not as a boolean.
                    cursor.getInt(COL_IDX_IS_READ)
                        .takeUnless { cursor.isNull(COL_IDX_IS_READ) }
                        ?.let { values.put("is_read", it) }

                    cursor.getInt(COL_IDX_NUM_PRESENTATION)
                        .takeUnless { cursor.isNull(COL_IDX_NUM_PRESENTATION) }
                        ?.let { values.put("presentation", it) }

                    // The stored account name is written to the system's
                    // subscription_component_name column, and the account id to subscription_id.
                    cursor.getString(COL_IDX_ACCOUNT_NAME)
                        .takeUnless { cursor.isNull(COL_IDX_ACCOUNT_NAME) }
                        ?.let { values.put("subscription_component_name", it) }

                    cursor.getString(COL_IDX_ACCOUNT_ID)
                        .takeUnless { cursor.isNull(COL_IDX_ACCOUNT_ID) }
                        ?.let { values.put("subscription_id", it) }

                    cursor.getInt(COL_IDX_FEATURES)
                        .takeUnless { cursor.isNull(COL_IDX_FEATURES) }
                        ?.let { values.put("features", it) }

                    cursor.getLong(COL_IDX_DATA_USAGE)
                        .takeUnless { cursor.isNull(COL_IDX_DATA_USAGE) }
                        ?.let { values.put("data_usage", it) }

                    cursor.getString(COL_IDX_TRANSCRIPTION)
                        .takeUnless { cursor.isNull(COL_IDX_TRANSCRIPTION) }
                        ?.let { values.put("transcription", it) }

                    cursor.getString(COL_IDX_POST_DIAL_DIGITS)
                        .takeUnless { cursor.isNull(COL_IDX_POST_DIAL_DIGITS) }
                        ?.let { values.put("post_dial_digits", it) }

                    cursor.getString(COL_IDX_VIA_NUMBER)
                        .takeUnless { cursor.isNull(COL_IDX_VIA_NUMBER) }
                        ?.let { values.put("via_number", it) }

                    cursor.getString(COL_IDX_TRANS_STATE)
                        .takeUnless { cursor.isNull(COL_IDX_TRANS_STATE) }
                        ?.let { values.put("transcription_state", it) }

                    // 插入系统通话记录，并更新应用状态
                    contentResolver.insert(CallLog.Calls.CONTENT_URI, values)?.also {
                        // insert returns a Uri on success and null otherwise. Only successful rows
                        // are counted and flagged applied, so failed rows stay eligible for the
                        // next restore.
                        totalInserted++
                        callLogsDao.updateApplyState(AppliedStatePOJO(rowId, true))
                    }
                }
            } catch (e: Throwable) {
                // Any throwable ends the loop early. Rows marked applied before the error keep
                // their flag, and the remaining rows are retried on the next call.
                CommLog.e(TAG, "Restore CallLogs failure: ${e.message}")
            }

            // Reached on both normal exit and after the catch, because every throwable is caught
            // above.
            cursor.close()

            // 打印统计信息
            CommLog.d(TAG, "Restore CallLogs Summary:")
            CommLog.d(TAG, " - Total from DB         : $totalCount")
            CommLog.d(TAG, " - Skipped already-applied: $totalSkipped")
            CommLog.d(TAG, " - Attempted to insert   : $totalFailed")
            CommLog.d(TAG, " - Successfully inserted : $totalInserted")
            // Example: 10 rows in the database, 3 already applied, 7 attempted, 6 inserted gives 1
            // failed. After a cancel or exception, the row that was counted as attempted but never
            // reached insert also shows up here as failed.
            CommLog.d(TAG, " - Failed to insert      : ${totalFailed - totalInserted}")
        }
    }

}
