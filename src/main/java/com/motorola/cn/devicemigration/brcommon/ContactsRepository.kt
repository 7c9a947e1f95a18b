/*
 * Backs up the device's contacts into a local database obtained from ContactDB, and restores them
 * from that database into the system contacts provider. Backup walks every raw contact, turns each
 * of its data rows into a ContactEntityItem, inserts them in chunks, then passes the database file
 * and its -shm and -wal companions to a callback. Restore rebuilds insert operations from the
 * stored rows, applies them in batches and marks rows as applied. Both directions check the shared
 * isUserCanceled flag once per contact, so setting it stops work at the next contact.
 */
package com.motorola.cn.devicemigration.brcommon

import android.app.Application
import android.content.ContentProviderOperation
import android.database.Cursor
import android.provider.ContactsContract
import com.motorola.cn.devicemigration.brcommon.contacts.ContactDB
import com.motorola.cn.devicemigration.brcommon.contacts.ContactEntityDao
import com.motorola.cn.devicemigration.brcommon.contacts.ContactEntityItem
import com.motorola.cn.devicemigration.brcommon.contacts.ContactUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactsRepository(private val app: Application) {

    companion object {
        const val TAG = "ContactRepo"
        /**
         * Number of raw contacts gathered before their data rows go to the DAO in one insertEntity
         * call.
         */
        const val MAX_BATCH_BACKUP_COUNT = 100
        /**
         * Restore flushes once the pending operation list grows past this size. The check runs
         * only after a whole contact has been added, so one batch can exceed 450 by that contact's
         * rows.
         */
        const val MAX_OPS = 450
        const val MAX_BATCH_RESTORE_COUNT = 100

        /**
         * Indices follow the projection of the RawContacts query in getContactsDbFiles: _ID first,
         * CONTACT_ID second.
         */
        const val FIRST_COLUMN = 0
        const val SECOND_COLUMN = 1
    }

    val contactEntityDao: ContactEntityDao = ContactDB.getDatabase(app).contactEntityDao()
    /**
     * Read once per contact by both loops and never reset by this class, so once it is set, later
     * calls on the same instance stop before their first contact.
     */
    var isUserCanceled = false

    /**
     * Runs on the caller's dispatcher. The three callbacks fire even when the query returns null
     * or loading was canceled.
     */
    suspend fun getContactsDbFiles(fileCallback: suspend (String) -> Unit) {
        app.contentResolver.query( // Load Contact data from OS DB
            ContactsContract.RawContacts.CONTENT_URI, arrayOf(
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.CONTACT_ID
            ), null, null, null
        )?.apply {
            // Counts raw contacts, not data rows, since the last flush.
            var entrycount = 0

            val contactEntityList = ArrayList<ContactEntityItem>()

            while (moveToNext()) { // Load every contact

                if (isUserCanceled) {
                    CommLog.d(TAG, "Loading canceled")
                    break
                }

                entrycount++
                putContactEntityToList(this, contactEntityList)

                // isLast makes sure the remainder is written. With 250 raw contacts, flushes
                // happen at 100, at 200 and at 250. On cancel the loop exits before this check, so
                // items gathered since the last flush are not inserted.
                if (entrycount == MAX_BATCH_BACKUP_COUNT || this.isLast) {
                    CommLog.d(TAG, "$entrycount contacts read, isLast : ${this.isLast}")
                    contactEntityDao.insertEntity(contactEntityList)
                    entrycount = 0
                    contactEntityList.clear()
                }

            }
            this.close()
        }

        // The -shm and -wal names are the SQLite write-ahead-log companions of the main file. They
        // are passed along so recent writes travel with it.
        val filePath = app.getDatabasePath("contact_db_file").absolutePath
        fileCallback(filePath) // DB file
        fileCallback("$filePath-shm") // SHM file
        fileCallback("$filePath-wal") // WAL file
    }

    /**
     * Retrieve some comparative information for each contact from the specified cursor and store
     * it in the provided list.
     */
    private fun putContactEntityToList(rawCursor: Cursor, entityList: ArrayList<ContactEntityItem>) {
        // Reads the caller's current row, so the caller must have positioned the cursor first.
        val rawContactID = rawCursor.getString(FIRST_COLUMN)
        val contactID = rawCursor.getString(SECOND_COLUMN)

        // Runs one Data query per raw contact. Every data row becomes its own item carrying both
        // the contact ID and the raw contact ID.
        app.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            ContactUtils.CONTACT_DATA_PROJECTION,
            ContactsContract.Data.RAW_CONTACT_ID + " = ?",
            arrayOf(rawContactID), null
        )?.apply {
            while (moveToNext()) {
                // Every item starts with 0 and the fixed strings "Phone" and "Local Phone
                // Account". Columns that are null in the provider keep whatever value
                // ContactEntityItem starts with.
                val conItem = ContactEntityItem(0, contactID, rawContactID, "Phone", "Local Phone Account")
                if (!isNull(ContactUtils.COL_IDX_MIMETYPE))
                    conItem.mimeType = getString(ContactUtils.COL_IDX_MIMETYPE)
                if (!isNull(ContactUtils.COL_IDX_IS_PRIMARY))
                    conItem.isPrimary = getString(ContactUtils.COL_IDX_IS_PRIMARY)
                if (!isNull(ContactUtils.COL_IDX_D1))
                    conItem.data1 = getString(ContactUtils.COL_IDX_D1)
                if (!isNull(ContactUtils.COL_IDX_D2))
                    conItem.data2 = getString(ContactUtils.COL_IDX_D2)
                if (!isNull(ContactUtils.COL_IDX_D3))
                    conItem.data3 = getString(ContactUtils.COL_IDX_D3)
                if (!isNull(ContactUtils.COL_IDX_D4))
                    conItem.data4 = getString(ContactUtils.COL_IDX_D4)
                if (!isNull(ContactUtils.COL_IDX_D5))
                    conItem.data5 = getString(ContactUtils.COL_IDX_D5)
                if (!isNull(ContactUtils.COL_IDX_D6))
                    conItem.data6 = getString(ContactUtils.COL_IDX_D6)
                if (!isNull(ContactUtils.COL_IDX_D7))
                    conItem.data7 = getString(ContactUtils.COL_IDX_D7)
                if (!isNull(ContactUtils.COL_IDX_D8))
                    conItem.data8 = getString(ContactUtils.COL_IDX_D8)
                if (!isNull(ContactUtils.COL_IDX_D9))
                    conItem.data9 = getString(ContactUtils.COL_IDX_D9)
                if (!isNull(ContactUtils.COL_IDX_D10))
                    conItem.data10 = getString(ContactUtils.COL_IDX_D10)
                if (!isNull(ContactUtils.COL_IDX_D11))
                    conItem.data11 = getString(ContactUtils.COL_IDX_D11)
                if (!isNull(ContactUtils.COL_IDX_D12))
                    conItem.data12 = getString(ContactUtils.COL_IDX_D12)
                if (!isNull(ContactUtils.COL_IDX_D13))
                    conItem.data13 = getString(ContactUtils.COL_IDX_D13)
                if (!isNull(ContactUtils.COL_IDX_D14))
                    conItem.data14 = getString(ContactUtils.COL_IDX_D14)
                if (!isNull(ContactUtils.COL_IDX_D15))
                    // DATA15 is read as a blob because ContactsContract uses it for binary
                    // payloads such as photos.
                    conItem.data15 = getBlob(ContactUtils.COL_IDX_D15)

                entityList.add(conItem)
            }
            this.close()
        }
    }

    /**
     * Runs on Dispatchers.IO and returns nothing. Failures are logged rather than thrown to the
     * caller.
     */
    suspend fun restoreContactsBatch(isMotoPrc: Boolean) = withContext(Dispatchers.IO) {
        // Column 0 of this cursor holds the stored raw contact ID used to fetch that contact's
        // data rows.
        val dbCursor = contactEntityDao.queryAllRawContactIDs()
        try {
            // opsIndex is the position in ops of the current contact's RawContacts insert. Each
            // data insert back-references it, so the provider fills in the newly created raw
            // contact ID.
            var opsIndex = 0
            var addedCount = 0
            var entrycount = 0
            val ops = ArrayList<ContentProviderOperation>()
            val addedIDs = ArrayList<Int>()
            val updateList: ArrayList<AppliedStatePOJO> = ArrayList()
            while (dbCursor.moveToNext()) {
                if (isUserCanceled) {
                    CommLog.e(TAG, "User canceled restore")
                    break
                } else {
                    entrycount++
                    opsIndex = addedCount
                    val rawContactId = dbCursor.getString(0)
                    // With isMotoPrc the raw contact goes into the local phone account. Otherwise
                    // both account columns are set to null.
                    val account_type = if (isMotoPrc)
                        "Local Phone Account"
                    else
                        null
                    val account_name = if (isMotoPrc)
                        "Phone"
                    else
                        null

                    var builder = ContentProviderOperation
                        .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account_type)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account_name)
                    ops.add(builder.build())
                    addedCount++

                    val contactDBItems = contactEntityDao.queryDataByContactID(rawContactId)
                    // addedIDs holds only this contact's row IDs. updateList keeps collecting
                    // across the whole pending batch.
                    addedIDs.clear()
                    for (item in contactDBItems) {
                        addedCount++
                        builder = ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, opsIndex)
                        // A null mimeType, or a null data column below, is simply left out of the
                        // insert.
                        item.mimeType?.apply {
                            builder.withValue(ContactsContract.Data.MIMETYPE, this)
                        }
                        // IS_PRIMARY is written even when it is null, unlike the other columns.
                        builder.withValue(ContactsContract.Data.IS_PRIMARY,  item.isPrimary)
                        item.data1?.apply {
                            builder.withValue(ContactsContract.Data.DATA1, this)
                        }
                        item.data2?.apply {
                            builder.withValue(ContactsContract.Data.DATA2, this)
                        }
                        item.data3?.apply {
                            builder.withValue(ContactsContract.Data.DATA3, this)
                        }
                        item.data4?.apply {
                            builder.withValue(ContactsContract.Data.DATA4, this)
                        }
                        item.data5?.apply {
                            builder.withValue(ContactsContract.Data.DATA5, this)
                        }
                        item.data6?.apply {
                            builder.withValue(ContactsContract.Data.DATA6, this)
                        }
                        item.data7?.apply {
                            builder.withValue(ContactsContract.Data.DATA7, this)
                        }
                        item.data8?.apply {
                            builder.withValue(ContactsContract.Data.DATA8, this)
                        }
                        item.data9?.apply {
                            builder.withValue(ContactsContract.Data.DATA9, this)
                        }
                        item.data10?.apply {
                            builder.withValue(ContactsContract.Data.DATA10, this)
                        }
                        item.data11?.apply {
                            builder.withValue(ContactsContract.Data.DATA11, this)
                        }
                        item.data12?.apply {
                            builder.withValue(ContactsContract.Data.DATA12, this)
                        }
                        item.data13?.apply {
                            builder.withValue(ContactsContract.Data.DATA13, this)
                        }
                        item.data14?.apply {
                            builder.withValue(ContactsContract.Data.DATA14, this)
                        }
                        item.data15?.apply {
                            builder.withValue(ContactsContract.Data.DATA15, this)
                        }

                        ops.add(builder.build())
                        // Records the local row ID so this row can be flagged as applied after the
                        // batch succeeds.
                        addedIDs.add(item.id)
                    }

                    for (id in addedIDs) {
                        updateList.add(AppliedStatePOJO(id, true))
                    }
                    // Rows are marked applied only after the batch that holds them has been
                    // applied successfully.

                    val opentryCountReached = ops.size > MAX_OPS

                    // Flushes on every 100th contact, on the last contact, or once ops passes
                    // MAX_OPS. A single contact with 500 data rows triggers a flush by itself.
                    if (entrycount == MAX_BATCH_RESTORE_COUNT || dbCursor.isLast || opentryCountReached) {

                        CommLog.d(TAG, "$entrycount contacts written, isLast : ${dbCursor.isLast}")
                        try {
                            // The whole batch goes to the provider in one call, and
                            // back-references resolve only within that call. Because the resets
                            // below sit outside the try, a failed batch is dropped rather than
                            // retried and its rows stay unmarked.
                            app.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
                            contactEntityDao.updateApplyState(updateList)
                        } catch (e: Exception) {
                            CommLog.e(TAG, "Error encountered when inserting contact : ${e}")
                        }
                        entrycount = 0
                        addedCount = 0
                        ops.clear()
                        updateList.clear()
                    }
                }
            }
        } catch (throwable: Throwable) {
            // Any failure outside the batch apply, such as in a DAO query, ends the whole restore
            // here.
            CommLog.e(TAG, "Restore Contacts failure : ${throwable.message}")
        }
        // Placed after the catch, so the cursor is closed after normal completion, a cancel or a
        // caught throwable.
        dbCursor.close()
    }
}
