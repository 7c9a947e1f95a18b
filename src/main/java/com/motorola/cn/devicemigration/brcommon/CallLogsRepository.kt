/*
 * Copies the system call log into a local database for transfer, and writes such a database back
 * into the system call log on restore. Backup reads CallLog.Calls with CallLogsUtils.projection,
 * stores each row as a CallLogsItem through the dao, then passes the database file paths to a
 * callback. Restore reads every stored row through completeQueryAll, builds ContentValues from the
 * non-null columns, inserts them into the provider and marks the row applied. Both run on
 * Dispatchers.IO and check the shared isUserCanceled flag between rows.
 */
package com.motorola.cn.devicemigration.brcommon

import android.app.Application
import android.content.ContentValues
import android.os.Build
import android.provider.CallLog

import androidx.core.database.getIntOrNull
import androidx.core.database.getLongOrNull

import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsDB
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsDao
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsItem
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CallLogsRepository(val app: Application) {

    /**
     * Fetched once in init and shared by backup and restore, so both work on the same local
     * database.
     */
    val callLogsDao: CallLogsDao

    init {
        callLogsDao = CallLogsDB.getDatabase(app).itemDao()
    }

    /**
     * Read before each row in both loops, so setting it true stops the work after the current row.
     * Rows already written stay in place. This class never clears it, so it must be false again
     * before a new run.
     */
    var isUserCanceled = false
    /**
     * fileCallback is called three times, with the main, -shm and -wal paths in that order. It
     * runs even when the query returned no cursor or the user canceled.
     */
    suspend fun getCallLogsDBFiles(fileCallback: suspend (file: String) -> Unit): Unit = withContext(
        Dispatchers.IO
    ) {
        app.contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            CallLogsUtils.projection,
            null, null,
            null
        ).also {
            // A null cursor skips the copy loop, but the file paths below are still reported.
            it?.let { cursor ->
                while (cursor.moveToNext()) {
                    if (isUserCanceled) {
                        CommLog.d(TAG, "Loading canceled")
                        break
                    }
                    val item = CallLogsItem(
                        number = cursor.getString(CallLogsUtils.NUMBER),
                        date = cursor.getLong(CallLogsUtils.DATE),
                        duration = cursor.getLong(CallLogsUtils.DURATION),
                        callType = cursor.getInt(CallLogsUtils.CALL_TYPE),
                        countryIso = cursor.getString(CallLogsUtils.COUNTRY_ISO),
                        location = cursor.getString(CallLogsUtils.GEOCODED_LOCATION),
                        isRead = cursor.getInt(CallLogsUtils.IS_READ) == 1,
                        numPresentation = cursor.getInt(CallLogsUtils.NUMBER_PRESENTATION),
                        accountName = cursor.getString(CallLogsUtils.ACCOUNT_COMPONENT_NAME),
                        accountId = cursor.getString(CallLogsUtils.ACCOUNT_ID),
                        features = cursor.getInt(CallLogsUtils.FEATURES),
                        dataUsage = cursor.getLong(CallLogsUtils.DATA_USAGE),
                        transcription = cursor.getString(CallLogsUtils.TRANSCRIPTION),
                        postDialDigits = cursor.getString(CallLogsUtils.POST_DIAL_DIGITS),
                        viaNumber = cursor.getString(CallLogsUtils.VIA_NUMBER)
                    )
                    // The transcription state is read only on API 26 and up. On older devices the
                    // item keeps whatever value it had before.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        item.transState =
                            cursor.getString(CallLogsUtils.TRANSCRIPTION_STATE)
                    }
                    callLogsDao.insertItem(item)
                }
                cursor.close()
            }
            // The -shm and -wal paths follow SQLite's side-file naming. They are reported whether
            // or not those files exist.
            val f = app.getDatabasePath("call_logs_db_file")
            fileCallback(f.absolutePath)
            fileCallback("${f.absolutePath}-shm")
            fileCallback("${f.absolutePath}-wal")
        }
    }

    suspend fun restoreCallLogsDBFile(): Unit = withContext(
        Dispatchers.IO
    ) {
        val cr = app.contentResolver
        // The cursor columns are read by the COL_IDX_ positions in the companion, so those
        // positions must match this query's column order.
        callLogsDao.completeQueryAll().apply {
            CommLog.d(TAG, "Get $count Call logs")
            // One ContentValues is reused for every row. Clearing it first keeps a value from the
            // previous row from reaching the next insert when the current row has null in that
            // column.
            val cv = ContentValues()
            try {
                while (moveToNext()) {
                    if (isUserCanceled) {
                        CommLog.e(TAG, "User canceled restore")
                        break
                    }
                    cv.clear()
                    // The local row id. It is used only to mark this row as applied after its
                    // insert.
                    val id = getInt(COL_IDX_ROW_ID)

                    // Null columns are left out of cv instead of being put as null. This holds for
                    // every field below.
                    getString(COL_IDX_NUMBER)?.let {
                        cv.put(CallLog.Calls.NUMBER, it)
                    }

                    getLongOrNull(COL_IDX_DATE)?.let {
                        cv.put(CallLog.Calls.DATE, it)
                    }

                    getLongOrNull(COL_IDX_DURATION)?.let {
                        cv.put(CallLog.Calls.DURATION, it)
                    }

                    getIntOrNull(COL_IDX_CALL_TYPE)?.let {
                        cv.put(CallLog.Calls.TYPE, it)
                    }

                    getString(COL_IDX_COUNTRY_ISO)?.let {
                        cv.put(CallLog.Calls.COUNTRY_ISO, it)
                    }

                    getString(COL_IDX_LOCATION)?.let {
                        cv.put(CallLog.Calls.GEOCODED_LOCATION, it)
                    }

                    getIntOrNull(COL_IDX_IS_READ)?.let {
                        cv.put(CallLog.Calls.IS_READ, it)
                    }

                    getIntOrNull(COL_IDX_NUM_PRESENTATION)?.let {
                        cv.put(CallLog.Calls.NUMBER_PRESENTATION, it)
                    }

                    getString(COL_IDX_ACCOUNT_NAME)?.let {
                        cv.put(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME, it)
                    }

                    getString(COL_IDX_ACCOUNT_ID)?.let {
                        cv.put(CallLog.Calls.PHONE_ACCOUNT_ID, it)
                    }

                    getIntOrNull(COL_IDX_FEATURES)?.let {
                        cv.put(CallLog.Calls.FEATURES, it)
                    }

                    getLongOrNull(COL_IDX_DATA_USAGE)?.let {
                        cv.put(CallLog.Calls.DATA_USAGE, it)
                    }

                    getString(COL_IDX_TRANSCRIPTION)?.let {
                        cv.put(CallLog.Calls.TRANSCRIPTION, it)
                    }

                    getString(COL_IDX_POST_DIAL_DIGITS)?.let {
                        cv.put(CallLog.Calls.POST_DIAL_DIGITS, it)
                    }

                    getString(COL_IDX_VIA_NUMBER)?.let {
                        cv.put(CallLog.Calls.VIA_NUMBER, it)
                    }

                    getString(COL_IDX_TRANS_STATE)?.let {
                        cv.put(CallLog.Calls.TRANSCRIPTION_STATE, it)
                    }

                    // The returned Uri is not checked, so the row is marked applied once insert
                    // returns without throwing.
                    cr.insert(CallLog.Calls.CONTENT_URI, cv)
                    // Marking happens row by row, so after a cancel or failure only the rows that
                    // were already inserted carry the applied flag.
                    callLogsDao.updateApplyState(
                        AppliedStatePOJO(
                            id,
                            true
                        )
                    )
                }
            } catch (t: Throwable) {
                // Any throwable ends the loop at the failing row. Earlier inserts and marks
                // remain, and the cursor is still closed below.
                CommLog.e(TAG, "Restore CallLogs failure : ${t.message}")
            }
            close()
        }
    }

    companion object {
        const val TAG = "CallLogsRepo"

        // Column indexes of the local call logs table, assigned in column order
        var sColIota = 0
        /**
         * Each val takes the counter's current value and then increments it. ROW_ID is 0, NUMBER
         * is 1, and so on up to TRANS_STATE at 16, which leaves sColIota at 17. Inserting a line
         * in the middle shifts every index after it.
         */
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
}
