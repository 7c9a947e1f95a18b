/*
 * Builds the column projection for reading the system SMS provider, with the INDEX_ constants
 * giving each column's position in it. When probing shows the provider has no date_sent column,
 * that slot is filled with another column so the array length and positions stay the same.
 */
package com.motorola.cn.devicemigration.brcommon.sms

import android.app.Application
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.provider.Telephony
import com.motorola.cn.devicemigration.brcommon.CommLog

object SmsUtils {
    const val TAG = "SmsUtils"
    private var sIota = 0

    /**
     * sIota counts up from 0 in declaration order, so these run 0 to 8 and must match the order of
     * the projection array.
     */
    val INDEX_TYPE = sIota++
    val INDEX_ADDRESS = sIota++
    val INDEX_BODY = sIota++
    val INDEX_DATE = sIota++
    val INDEX_STATUS = sIota++
    val INDEX_READ = sIota++
    val INDEX_SEEN = sIota++
    val INDEX_DATE_SENT = sIota++
    val INDEX_SUB_ID = sIota++
    private val TEST_DATE_SENT_PROJECTION = arrayOf("date_sent")
    @Suppress("DEPRECATION")
    fun getProjection(app: Application): Array<String> {
        val projection =
            arrayOf("type", "address", "body", "date", "status", "read", "seen", "date_sent", "sub_id")
        if (!hasSmsDateSentColumn(app)) {
            // The first word of the inbox default sort order is a column name, so INDEX_DATE_SENT
            // then reads that column instead.
            projection[projection.indexOf(Telephony.Sms.DATE_SENT)] =
                Telephony.Sms.Inbox.DEFAULT_SORT_ORDER.split(" ").toTypedArray()[0]
        }
        return projection
    }

    @Suppress("DEPRECATION")
    private fun hasSmsDateSentColumn(app: Application): Boolean {
        var c: Cursor? = null
        // A query that throws no exception counts as the column existing; an SQLiteException
        // counts as its absence.
        return try {
            c = app.applicationContext.contentResolver.query(
                Telephony.Sms.CONTENT_URI, TEST_DATE_SENT_PROJECTION,
                null, null, "date_sent ASC LIMIT 1"
            )
            true
        } catch (e: SQLiteException) {
            CommLog.e(TAG, "date_sent in sms table does not exist : ${e.message}")
            false
        } finally {
            c?.close()
        }
    }
}
