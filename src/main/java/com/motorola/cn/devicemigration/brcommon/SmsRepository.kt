/*
 * Copies SMS messages between the system SMS provider and a local database reached through SmsDao.
 * Backup reads provider rows into the local table, then passes the database path and its -shm and
 * -wal companion paths to a caller callback. Restore reads the local rows back, inserts each one
 * into the provider, and marks it applied. The shared isUserCanceled flag is checked once per row,
 * so either loop can be stopped early. Both methods run their work on the IO dispatcher.
 */
package com.motorola.cn.devicemigration.brcommon

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.provider.Telephony

import com.motorola.cn.devicemigration.brcommon.sms.SmsDB
import com.motorola.cn.devicemigration.brcommon.sms.SmsDao
import com.motorola.cn.devicemigration.brcommon.sms.SmsItem
import com.motorola.cn.devicemigration.brcommon.sms.SmsUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SmsRepository (val app: Application) {
    val smsDao: SmsDao = SmsDB.getDatabase(app).itemDao()

    /**
     * Setting this true stops the current loop before its next row. Nothing here resets it, so
     * later calls also stop at their first row.
     */
    var isUserCanceled = false

    /**
     * The callback gets three paths in this order: the database file, then the same path with
     * -shm, then with -wal. It is called even when the query returns null or loading was canceled,
     * so the file may hold only part of the messages.
     */
    suspend fun getSmsDBFiles(fileCallback: suspend (String) -> Unit?) {
        withContext(Dispatchers.IO) {

            val cursor = app.contentResolver.query(
                Telephony.Sms.CONTENT_URI,
                SmsUtils.getProjection(app),
                null,
                null,
                null
            )

            cursor?.let {
                while (it.moveToNext()) {
                    if (isUserCanceled) {
                        CommLog.d(TAG, "Loading canceled")
                        break
                    }
                    // The integer read and seen columns become booleans, and only the value 1 maps
                    // to true.
                    val smsItem = SmsItem(
                        type = it.getInt(SmsUtils.INDEX_TYPE),
                        address = it.getString(SmsUtils.INDEX_ADDRESS),
                        body = it.getString(SmsUtils.INDEX_BODY),
                        date = it.getLong(SmsUtils.INDEX_DATE),
                        status = it.getInt(SmsUtils.INDEX_STATUS),
                        read = it.getInt(SmsUtils.INDEX_READ) == 1,
                        seen = it.getInt(SmsUtils.INDEX_SEEN) == 1,
                        dateSent = it.getLong(SmsUtils.INDEX_DATE_SENT),
                        subId = it.getString(SmsUtils.INDEX_SUB_ID)
                    )

                    smsDao.insertItem(smsItem)
                }

                it.close()
            }

            // getDatabasePath resolves the name inside the app's databases directory. The suffixed
            // paths are built by string concatenation, and those files may not exist.
            val smsDBFile = app.getDatabasePath(BRCommonConst.SMS_DATA_DB_FILE_NAME)

            fileCallback.invoke(smsDBFile.absolutePath)
            fileCallback.invoke(smsDBFile.absolutePath + BRCommonConst.SHM)
            fileCallback.invoke(smsDBFile.absolutePath + BRCommonConst.WAL)
        }
    }

    /**
     * Rows from completeQueryAll are read by position, so its column order must match the IDX_
     * constants below.
     */
    suspend fun restoreSmsDBFile() {
        withContext(Dispatchers.IO) {
            val contentResolver: ContentResolver = app.contentResolver

            val cursor = smsDao.completeQueryAll()

            CommLog.d(TAG, "Get ${cursor.count} SMS items")

            // One ContentValues object is reused for every row. Clearing it each time keeps a
            // value set for an earlier row from leaking into a later row whose column is null.
            val values = ContentValues()

            cursor.let {
                try {
                    while (it.moveToNext()) {
                        if (isUserCanceled) {
                            CommLog.e(TAG, "User canceled restore")
                            break
                        }

                        values.clear()
                        // The local row id, used to mark only this row as applied.
                        val id = it.getInt(IDX_ROW_ID)

                        // A null column is left out of the insert instead of being written as
                        // null.
                        if (!it.isNull(IDX_BOX_TYPE)) {
                            values.put(Telephony.Sms.TYPE, it.getInt(IDX_BOX_TYPE))
                        }
                        if (!it.isNull(IDX_ADDRESS)) {
                            values.put(Telephony.Sms.ADDRESS, it.getString(IDX_ADDRESS))
                        }
                        if (!it.isNull(IDX_BODY)) {
                            values.put(Telephony.Sms.BODY, it.getString(IDX_BODY))
                        }
                        if (!it.isNull(IDX_DATE)) {
                            values.put(Telephony.Sms.DATE, it.getLong(IDX_DATE))
                        }
                        if (!it.isNull(IDX_STATUS)) {
                            values.put(Telephony.Sms.STATUS, it.getInt(IDX_STATUS))
                        }
                        if (!it.isNull(IDX_READ)) {
                            values.put(Telephony.Sms.READ, it.getInt(IDX_READ))
                        }
                        if (!it.isNull(IDX_SEEN)) {
                            values.put(Telephony.Sms.SEEN, it.getInt(IDX_SEEN))
                        }
                        if (!it.isNull(IDX_DATE_SENT)) {
                            values.put(Telephony.Sms.DATE_SENT, it.getLong(IDX_DATE_SENT))
                        }
                        if (!it.isNull(IDX_SUB_ID)) {
                            values.put(Telephony.Sms.SUBSCRIPTION_ID, it.getString(IDX_SUB_ID))
                        }

                        contentResolver.insert(Telephony.Sms.CONTENT_URI, values)

                        // A row is marked applied only after its insert call returns, so a row
                        // whose insert throws stays unmarked.
                        smsDao.updateApplyState(AppliedStatePOJO(id, true))
                    }
                } catch (e: Throwable) {
                    CommLog.e(TAG, "Restore SMS failed : ${e.message}")
                }

                it.close()
            }
        }
    }

    companion object {
        const val TAG: String = "SmsRepository"

        /**
         * This counter is incremented as each IDX_ value initialises, so the values take 0 through
         * 9 in declaration order. Inserting or reordering a declaration shifts every later index.
         */
        var sColIota = 0

        // Column positions of the rows returned by completeQueryAll, in order
        val IDX_ROW_ID = sColIota++
        val IDX_BOX_TYPE = sColIota++
        val IDX_ADDRESS = sColIota++
        val IDX_BODY = sColIota++
        val IDX_DATE = sColIota++
        val IDX_STATUS = sColIota++
        val IDX_READ = sColIota++
        val IDX_SEEN = sColIota++
        val IDX_DATE_SENT = sColIota++
        val IDX_SUB_ID = sColIota++
    }
}
