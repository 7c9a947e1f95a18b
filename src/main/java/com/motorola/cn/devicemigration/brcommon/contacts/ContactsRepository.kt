/*
 * Copies contacts between the system contacts provider and a local database so they can be moved
 * as files. On backup, each raw contact's data rows are read, written to the local database in
 * groups of raw contacts, and the blocked numbers are copied too. Then the database file and its
 * two companion files go to the caller. On restore, the stored rows are grouped by ID into
 * provider insert batches that stay under an operation limit, rows are marked applied only after
 * their batch succeeds, and blocked numbers are imported last. Both directions read the shared
 * isUserCanceled flag and stop at the next raw contact once it is set.
 */
package com.motorola.cn.devicemigration.brcommon.contacts

import android.app.Application
import android.content.ContentProviderOperation
import android.database.Cursor
import android.provider.ContactsContract
import androidx.core.database.getBlobOrNull
import androidx.core.database.getStringOrNull
import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactsRepository(private val app: Application) {
    /**
     * Data access object for the local contact tables, taken from the database instance in init,
     * so it is ready before any method runs.
     */
    val contactEntityDao: ContactEntityDao

    init {
        val database = ContactDB.getDatabase(app)
        contactEntityDao = database.contactEntityDao()
    }

    /**
     * Read once per raw contact in both loops. Setting it ends the current loop but not the
     * blocked-number steps that follow.
     */
    var isUserCanceled = false

    /**
     * This method reads the contacts from the [ContactsContract] System Contact DB and writes it to the local DB
     * in chunks, then passes the local DB files to [fileCallback].
     */
    suspend fun getContactsDbFiles(fileCallback: suspend (filePath: String) -> Unit) {
        // Counts raw contacts read since the last flush, not data rows, so one flush of 100 raw
        // contacts with 5 data rows each inserts 500 entities.
        var batchCount = 0
        val contacts = ArrayList<ContactEntityItem>()

        // Process contacts in batches
        app.contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID),
            null,
            null,
            null
        )?.let { cursor ->
            while (cursor.moveToNext()) {
                // On cancel, entities gathered since the last flush are dropped, but the blocked
                // snapshot and file callbacks still run.
                if (isUserCanceled) {
                    CommLog.d(TAG, "Loading canceled")
                    break
                }

                batchCount++
                putContactEntityToList(cursor, contacts)

                // Process batch when it reaches MAX_BATCH_BACKUP_COUNT size
                if (batchCount == MAX_BATCH_BACKUP_COUNT || cursor.isLast) {
                    CommLog.d(
                        TAG,
                        "$batchCount contacts read, isLast : ${cursor.isLast}"
                    )
                    contactEntityDao.insertEntity(contacts)
                    // Counter and list are reset together so the next group starts empty.
                    batchCount = 0
                    contacts.clear()
                }
            }
            cursor.close()
        }
        try {
            // Failures here are only logged, so the contact files are still delivered.
            val n = com.motorola.cn.devicemigration.brcommon.contacts.BlockedNumbersDbBridge
                .snapshotSystemToDb(app, ContactDB.getDatabase(app).blockedNumberDao())
            CommLog.d(TAG, "Blocked snapshot to DB done, count=$n")
        } catch (t: Throwable) {
            CommLog.e(TAG, "Snapshot blocked to DB failed: ${t.message}")
        }
        // The write-ahead-log and shared-memory companions are sent too, because recent writes may
        // still sit there and not yet in the main file.
        val file = app.getDatabasePath("contact_db_file")
        fileCallback(file.absolutePath)
        fileCallback(file.absolutePath + "-shm")
        fileCallback(file.absolutePath + "-wal")
    }

    /**
     * Process a single contact and add to the batch list
     */
    private fun putContactEntityToList(
        rawCursor: Cursor,
        entityList: ArrayList<ContactEntityItem>
    ) {
        // Column order follows the raw-contacts projection: _ID first, CONTACT_ID second.
        val rawContactID = rawCursor.getString(FIRST_COLUMN)
        val contactID = rawCursor.getString(SECOND_COLUMN)
        app.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            ContactUtils.CONTACT_DATA_PROJECTION,
            "raw_contact_id = ?",
            arrayOf(rawContactID),
            null
        )?.let { cursor ->
            while (cursor.moveToNext()) {
                // One entity per data row, each carrying the same raw and contact IDs and a fixed
                // local-phone account, whatever account the source row had.
                val item = ContactEntityItem(
                    rawContactID = rawContactID,
                    contactID = contactID,
                    accountName = "Phone",
                    accountType = "Local Phone Account"
                )

                // Null columns are skipped, so the entity keeps its default value for that field.
                cursor.getStringOrNull(ContactUtils.COL_IDX_MIMETYPE)?.let { item.mimeType = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_IS_PRIMARY)?.let { item.isPrimary = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D1)?.let { item.data1 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D2)?.let { item.data2 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D3)?.let { item.data3 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D4)?.let { item.data4 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D5)?.let { item.data5 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D6)?.let { item.data6 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D7)?.let { item.data7 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D8)?.let { item.data8 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D9)?.let { item.data9 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D10)?.let { item.data10 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D11)?.let { item.data11 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D12)?.let { item.data12 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D13)?.let { item.data13 = it }
                cursor.getStringOrNull(ContactUtils.COL_IDX_D14)?.let { item.data14 = it }
                // DATA15 is read as a blob, unlike the string columns above.
                cursor.getBlobOrNull(ContactUtils.COL_IDX_D15)?.let { item.data15 = it }


                entityList.add(item)
            }
            cursor.close()
        }
    }

    /**
     * Number of contacts held in the local contact DB.
     */
    fun contactsCount(): Int = contactEntityDao.queryAllContactIDs().use { it.count }

    /**
     * Restore the contacts from the contact entity to the [ContactsContract]
     */
    suspend fun restoreContactsBatch(isMotoPrc: Boolean) {
        // Runs the provider and DAO work on the IO dispatcher; the blocked import after this block
        // runs on the caller's dispatcher.
        withContext(Dispatchers.IO) {
            var restoreCount = 0
            val operations = ArrayList<ContentProviderOperation>()
            val rawIDItems = ArrayList<Int>()
            val pendingApplied = ArrayList<AppliedStatePOJO>()
            // Mirrors operations.size, since both grow together and are cleared together, so it
            // also gives the index of the next operation.
            var saveContactsLimit = 0
            val allContactsCursor = contactEntityDao.queryAllRawContactIDs()
            try {
                while (allContactsCursor.moveToNext()) {
                    if (isUserCanceled) {
                        CommLog.e(TAG, "User canceled restore")
                        break
                    }
                    val contactIDStr = allContactsCursor.getString(0)
                    val contactEntities = contactEntityDao.queryDataByContactID(contactIDStr)
                    // One insert per data row plus one raw-contact insert.
                    val opsToBeAdded = contactEntities.size + 1

                    // Check if operation would exceed limit
                    if (saveContactsLimit + opsToBeAdded >= MAX_OPS) {
                        CommLog.d(
                            TAG,
                            "Yield point reached, applying batch with $saveContactsLimit operations"
                        )
                        applyBatchAndMarkApplied(operations, pendingApplied)
                        operations.clear()
                        saveContactsLimit = 0
                        // Counts restart after a flush, so the 100-contact group is measured from
                        // here.
                        restoreCount = 0
                    }
                    // With isMotoPrc, contacts go into the local phone account; otherwise account
                    // type and name are left null.
                    val accountName = if (isMotoPrc) {
                        "Phone"
                    } else {
                        null
                    }
                    val accountType = if (isMotoPrc) {
                        "Local Phone Account"
                    } else {
                        null
                    }
                    operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName).build()
                    )
                    // Index of the raw contact insert, referenced by its data rows
                    val startIndex = saveContactsLimit
                    // startIndex was taken before this increment, so it points at the raw-contact
                    // insert just added.
                    saveContactsLimit++
                    restoreCount++

                    // Process all data entries for this contact
                    rawIDItems.clear()
                    for (item in contactEntities) {
                        // The back reference fills RAW_CONTACT_ID with the ID produced by the
                        // operation at startIndex in the same applyBatch call.
                        val dataBuilder = ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, startIndex
                            )
                        item.mimeType?.let { dataBuilder.withValue(ContactsContract.Data.MIMETYPE, it) }
                        // IS_PRIMARY is always set, even when null, unlike the optional columns
                        // around it.
                        dataBuilder.withValue(ContactsContract.Data.IS_PRIMARY, item.isPrimary)
                        item.data1?.let { dataBuilder.withValue(ContactsContract.Data.DATA1, it) }
                        item.data2?.let { dataBuilder.withValue(ContactsContract.Data.DATA2, it) }
                        item.data3?.let { dataBuilder.withValue(ContactsContract.Data.DATA3, it) }
                        item.data4?.let { dataBuilder.withValue(ContactsContract.Data.DATA4, it) }
                        item.data5?.let { dataBuilder.withValue(ContactsContract.Data.DATA5, it) }
                        item.data6?.let { dataBuilder.withValue(ContactsContract.Data.DATA6, it) }
                        item.data7?.let { dataBuilder.withValue(ContactsContract.Data.DATA7, it) }
                        item.data8?.let { dataBuilder.withValue(ContactsContract.Data.DATA8, it) }
                        item.data9?.let { dataBuilder.withValue(ContactsContract.Data.DATA9, it) }
                        item.data10?.let { dataBuilder.withValue(ContactsContract.Data.DATA10, it) }
                        item.data11?.let { dataBuilder.withValue(ContactsContract.Data.DATA11, it) }
                        item.data12?.let { dataBuilder.withValue(ContactsContract.Data.DATA12, it) }
                        item.data13?.let { dataBuilder.withValue(ContactsContract.Data.DATA13, it) }
                        item.data14?.let { dataBuilder.withValue(ContactsContract.Data.DATA14, it) }
                        item.data15?.let { dataBuilder.withValue(ContactsContract.Data.DATA15, it) }

                        operations.add(dataBuilder.build())
                        // Local entity IDs are kept so these rows can be marked applied later.
                        rawIDItems.add(item.id)
                        saveContactsLimit++
                    }

                    // Update the apply state for these raw contacts
                    val updatesList = rawIDItems.map { id -> AppliedStatePOJO(id, true) }
                    // Rows are marked as applied only after applyBatch succeeds for them. Errors
                    // from applyBatch are only logged.
                    pendingApplied.addAll(updatesList)
                    rawIDItems.clear()

                    // Process batch
                    if (restoreCount == MAX_BATCH_RESTORE_COUNT || allContactsCursor.isLast) {
                        CommLog.d(
                            TAG,
                            "Batch limit reached, applying ${operations.size} operations"
                        )
                        applyBatchAndMarkApplied(operations, pendingApplied)
                        operations.clear()
                        restoreCount = 0
                        saveContactsLimit = 0
                    }
                }
            } catch (t: Throwable) {
                CommLog.e(TAG, "Restore Contacts failure : ${t.message}")
            }
            allContactsCursor.close()
        }
        try {
            // Import the blocked numbers from the local DB into the system
            val (ok, fail) = com.motorola.cn.devicemigration.brcommon.contacts.BlockedNumbersDbBridge
                .importDbToSystem(app,
                    ContactDB.getDatabase(app).blockedNumberDao(),
                    batchSize = 400
                )
            CommLog.d(TAG, "Blocked import: ok=$ok, fail=$fail")
        } catch (t: Throwable) {
            CommLog.e(TAG, "Import blocked failed: ${t.message}")
        }
    }

    /**
     * Apply batch operations to the content resolver; false when the batch failed
     */
    private fun applyBatchOperations(operations: ArrayList<ContentProviderOperation>): Boolean {
        // An empty batch counts as success, so an empty queue of marks can still be written.
        if (operations.isEmpty()) return true

        try {
            // All operations go to the contacts authority in one call, which is what lets the back
            // references resolve.
            app.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
        } catch (e: Exception) {
            CommLog.e(TAG, "Error applying batch: $e")
            return false
        }
        return true
    }

    /**
     * Apply batch operations and, only when they succeed, mark the queued rows as applied
     */
    private suspend fun applyBatchAndMarkApplied(
        operations: ArrayList<ContentProviderOperation>,
        applied: ArrayList<AppliedStatePOJO>
    ) {
        // Marks are written only on success. The queue is cleared either way, so rows from a
        // failed batch stay unmarked.
        if (applyBatchOperations(operations)) contactEntityDao.updateApplyState(applied)
        applied.clear()
    }

    companion object {
        const val TAG = "ContactRepo"
        /**
         * Raw contacts per local-database insert during backup.
         */
        const val MAX_BATCH_BACKUP_COUNT = 100
        /**
         * Raw contacts per provider batch during restore, unless MAX_OPS forces an earlier flush.
         */
        const val MAX_BATCH_RESTORE_COUNT = 100

        /**
         * Maximum number of operations in one apply batch
         */
        const val MAX_OPS = 450
        /**
         * Indices into the raw-contacts query projection.
         */
        const val FIRST_COLUMN = 0
        const val SECOND_COLUMN = 1
    }
}
