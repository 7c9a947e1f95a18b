/*
 * Backs up the device's SMS messages and the Messages app's spam-blocking settings into a local
 * database whose files are handed to a caller, and replays that database into the system on
 * restore. getSmsDBFiles copies each Telephony SMS row through smsDao, dumps spam settings through
 * spamDao, then reports the database file paths. restoreSmsDBFile reads rows back by the IDX_*
 * positions, inserts each row not yet applied into the provider and marks it applied, then
 * restores the spam settings. Both paths run on Dispatchers.IO and poll isUserCanceled inside
 * their loops.
 */
package com.motorola.cn.devicemigration.brcommon.sms

import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.provider.Telephony
import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SmsRepository(val app: Application) {
    val smsDao: SmsDao = SmsDB.getDatabase(app).itemDao()
    val spamDao: SpamDao = SmsDB.getDatabase(app).spamDao()

    /**
     * Checked before each row or keyword; when true a loop breaks, but later steps still run, so a
     * canceled backup still dumps spam settings and reports all three paths.
     */
    var isUserCanceled = false

    /**
     * fileCallback is invoked three times, in order: the main database file, then its -shm and
     * -wal companions.
     */
    suspend fun getSmsDBFiles(fileCallback: suspend (path: String) -> Unit) {
        withContext(Dispatchers.IO) {
            var cursor: Cursor? = null
            try {
                cursor = app.contentResolver.query(
                        Telephony.Sms.CONTENT_URI,
                        SmsUtils.getProjection(app), null, null, null)
            } catch (e: SQLiteException) {
                // Only the downgrade error skips the whole backup, including the spam dump and the
                // callbacks; any other SQLiteException propagates to the caller.
                if (e.message?.contains("Can't downgrade database") == true) {
                    CommLog.e(TAG, "Sms DB version too new → 跳过短信迁移: ${e.message}")
                    return@withContext
                } else throw e
            }
            // A null cursor copies no SMS, but spam settings are still dumped and the file paths
            // are still reported.
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        if (isUserCanceled) {
                            CommLog.d(TAG, "Loading canceled by user")
                            break
                        }
                        // Columns are read by fixed SmsUtils indexes, so the projection from
                        // getProjection must list them in that order; read and seen become true
                        // only when the stored value is exactly 1.
                        val result = SmsItem(
                                0,
                                cursor.getInt(SmsUtils.INDEX_TYPE),
                                cursor.getString(SmsUtils.INDEX_ADDRESS),
                                cursor.getString(SmsUtils.INDEX_BODY),
                                cursor.getLong(SmsUtils.INDEX_DATE),
                                cursor.getInt(SmsUtils.INDEX_STATUS),
                                cursor.getInt(SmsUtils.INDEX_READ) == 1,
                                cursor.getInt(SmsUtils.INDEX_SEEN) == 1,
                                cursor.getLong(SmsUtils.INDEX_DATE_SENT),
                                cursor.getString(SmsUtils.INDEX_SUB_ID))
                        smsDao.insertItem(result)
                    }
                } finally {
                    cursor.close()
                }
            }

            dumpSpamSettingsToDb()
            // The name must match the file SmsDB opens; the -shm and -wal paths are reported
            // whether or not those files exist.
            val dbFile = app.getDatabasePath("sms_db_file")
            fileCallback.invoke(dbFile.absolutePath)
            fileCallback.invoke(dbFile.absolutePath + "-shm")
            fileCallback.invoke(dbFile.absolutePath + "-wal")
        }
    }

    suspend fun restoreSmsDBFile() {
        withContext(Dispatchers.IO) {
            val cr = app.contentResolver
            // The cursor's column positions must match the IDX_* values in the companion object.
            val allList = smsDao.completeQueryAll()
            CommLog.d(TAG, "Get ${allList.count} SMS items")
            val contentValue = ContentValues()
            try {
                while (allList.moveToNext()) {
                    if (isUserCanceled) {
                        CommLog.e(TAG, "User canceled restore")
                        break
                    }
                    // Skipping applied rows lets a rerun after a cancel or a failure resume with
                    // the rows that were not yet inserted.
                    if (allList.getInt(IDX_IS_APPLIED) == 1) {
                        continue
                    }
                    // The same ContentValues is reused, so clearing it keeps one row's columns
                    // from leaking into a later row that lacks them.
                    contentValue.clear()
                    // column order follows the IDX_* constants
                    val rowId   = allList.getInt(IDX_ROW_ID)
                    // Each nullable column is read as null rather than a default, so the puts
                    // below omit it and the provider fills its own value; for example, a null
                    // DATE_SENT inserts a row without date_sent.
                    val type    = if (allList.isNull(IDX_BOX_TYPE))    null else allList.getInt(IDX_BOX_TYPE)
                    val address = if (allList.isNull(IDX_ADDRESS))  null else allList.getString(IDX_ADDRESS)
                    val body    = if (allList.isNull(IDX_BODY))    null else allList.getString(IDX_BODY)
                    val date    = if (allList.isNull(IDX_DATE))    null else allList.getLong(IDX_DATE)
                    val status  = if (allList.isNull(IDX_STATUS))  null else allList.getInt(IDX_STATUS)
                    val read    = if (allList.isNull(IDX_READ))    null else allList.getInt(IDX_READ)       // 1/0/null
                    val seen    = if (allList.isNull(IDX_SEEN))    null else allList.getInt(IDX_SEEN)
                    val senddate =if (allList.isNull(IDX_DATE_SENT))       null else allList.getLong(IDX_DATE_SENT)

                    // --- 仅对非空值放入 ContentValues ---
                    type?.let { contentValue.put(Telephony.Sms.TYPE,      it) }
                    address?.let { contentValue.put(Telephony.Sms.ADDRESS,   it) }
                    body?.let { contentValue.put(Telephony.Sms.BODY,      it) }
                    date?.let { contentValue.put(Telephony.Sms.DATE,      it) }
                    status?.let { contentValue.put(Telephony.Sms.STATUS,    it) }

                    read?.let { contentValue.put(Telephony.Sms.READ,      it) }
                    seen?.let { contentValue.put(Telephony.Sms.SEEN,      it) }
                    senddate?.let { contentValue.put(Telephony.Sms.DATE_SENT, it) }

                    // The log call is wrapped so a logging failure cannot abort the insert below.
                    runCatching {
                        CommLog.d("SmsRepository",
                            "RESTORE-SMS → rowId=$rowId" +
                                    ", type=${type ?: "<null>"}" +
                                    ", hasAddress=${address != null}" +
                                    ", date=${date ?: "<null>"}" +
                                    ", status=${status ?: "<null>"}" +
                                    ", read=${read ?: "<null>"}" +
                                    ", seen=${seen ?: "<null>"}" +
                                    ", dateSent=${senddate ?: "<null>"}" +
                                    ", bodyLength=${body?.length ?: "<null>"}"
                        )
                    }
                    // The row is marked applied only after insert returns; if insert throws, the
                    // row stays unapplied and the catch below ends the loop.
                    cr.insert(Telephony.Sms.CONTENT_URI, contentValue)
                    smsDao.updateApplyState(AppliedStatePOJO(rowId, true))
                }
            } catch (t: Throwable) {
                // Any Throwable ends the whole loop, so rows after the failing one remain
                // unapplied.
                CommLog.e(TAG, "Restore SMS failed : ${t.message}")
            } finally {
                allList.close()
            }

            // Restore spam/block settings in outer try, isolated from SMS try.
            try {
                // Runs even when the SMS loop failed or was canceled.
                restoreSpamSettingsFromDb()
            } catch (t: Throwable) {
                CommLog.e(TAG, "Restore spam settings outer failed: ${t.message}")
            }
        }
    }

    /**
     * 迁移：将当前 Messages 系统拦截规则导出到 spam_meta/spam_keyword 表
     */
    private suspend fun dumpSpamSettingsToDb(): Result<Unit> {
        // Failures are caught and logged, and the Result is returned instead of thrown.
        return withContext(Dispatchers.IO) {
            runCatching<Unit> {
                // A null cursor leaves enableBlock false and no keywords, and that empty snapshot
                // is still written. Example: rows (type "0", value "1") and (type "1", value "
                // spam ") give enabled=true and keywords=["spam"].
                val uri = Uri.parse("content://com.android.messaging.datamodel.MessagingContentProvider/spam_setting_info")
                val cols = arrayOf("value", "type")
                var enableBlock = false
                val keywords = mutableSetOf<String>()
                val c = app.contentResolver.query(uri, cols, null, null, null)
                if (c != null) {
                    try {
                        val vIdx = c.getColumnIndexOrThrow("value")
                        val tIdx = c.getColumnIndexOrThrow("type")
                        while (c.moveToNext()) {
                            if (isUserCanceled) {
                                CommLog.d(TAG, "Dump spam settings canceled by user")
                                break
                            }
                            val type = c.getString(tIdx)
                            // Rows of any other type are ignored; if several type "0" rows exist,
                            // the last one read wins.
                            if (type == "0") {
                                enableBlock = c.getString(vIdx) == "1"
                            } else if (type == "1") {
                                val v = c.getString(vIdx)?.trim()
                                if (!v.isNullOrEmpty()) keywords.add(v)
                            }
                        }
                    } finally {
                        c.close()
                    }
                }
                // 写入 meta 与 keywords 最新快照
                spamDao.replaceAllSpamSettings(enableBlock, keywords.toList())
                CommLog.d(TAG, "Dump spam settings: enabled=${enableBlock}, keywords=${keywords.size}")
            }.onFailure { t ->
                CommLog.e(TAG, "Dump spam settings failed: ${t.message}")
            }
        }
    }

    /**
     * 迁移：将本地 spam_meta/spam_keyword 恢复到 Messages 系统
     */
    private suspend fun restoreSpamSettingsFromDb() {
        withContext(Dispatchers.IO) {
            // A missing meta row restores the block switch as "0".
            val meta = spamDao.getMeta()
            // Example: stored keywords " a", "a" and "" become ["a"].
            val keywords = spamDao.getAllKeywords().map { it.keyword?.trim().orEmpty() }
                .filter { it.isNotEmpty() }
                .distinct()

            val baseUri = Uri.parse("content://com.android.messaging.datamodel.MessagingContentProvider")
            // Inserts go to the spam_setting_info_insert path, not to the spam_setting_info path
            // used for reading.
            val insertUri = Uri.withAppendedPath(baseUri, "spam_setting_info_insert")
            val resolver = app.contentResolver
            try {
                // 1) Restore block switch first
                run {
                    // The switch is written before the keyword loop, so it is restored even if the
                    // user cancels at once.
                    val cv = ContentValues().apply {
                        put("type", "0")
                        put("value", if (meta?.enabled == true) "1" else "0")
                    }
                    resolver.insert(insertUri, cv)
                }
                // 2) Restore keywords
                var added = 0
                for (kw in keywords) {
                    if (isUserCanceled) {
                        CommLog.e(TAG, "User canceled spam settings restore")
                        break
                    }
                    val cv = ContentValues().apply {
                        put("type", "1")
                        put("value", kw)
                    }
                    resolver.insert(insertUri, cv)
                    added++
                }
                CommLog.d(TAG, "Restore spam settings via insert OK: enabled=${meta?.enabled}, keywords=$added")
            } catch (e: Exception) {
                // An exception stops the remaining keywords; those already inserted stay in place.
                CommLog.e(TAG, "Restore spam settings insert failed: ${e.message}")
            }
        }
    }

    companion object {
        const val TAG = "SmsRepository"
        /**
         * Each IDX_* takes the next counter value in declaration order, so IDX_ROW_ID is 0 and
         * IDX_IS_APPLIED is 10; reordering these lines changes the indexes, which must match the
         * column order from completeQueryAll.
         */
        var sColIota = 0
        val  IDX_ROW_ID   = sColIota++
        val  IDX_BOX_TYPE = sColIota++
        val  IDX_ADDRESS  = sColIota++
        val  IDX_BODY     = sColIota++
        val  IDX_DATE     = sColIota++
        val  IDX_STATUS   = sColIota++
        val  IDX_READ     = sColIota++
        val  IDX_SEEN     = sColIota++
        val  IDX_DATE_SENT= sColIota++
        val  IDX_SUB_ID   = sColIota++
        val  IDX_IS_APPLIED=sColIota++
    }
}
