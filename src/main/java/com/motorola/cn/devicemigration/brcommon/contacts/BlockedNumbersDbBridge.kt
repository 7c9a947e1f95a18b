/*
 * Copies the system blocked-number list into a local Room table and later writes it back to the
 * system. snapshotSystemToDb queries the blocked-number provider and replaces the table's contents
 * with the result. importDbToSystem inserts the stored rows into the provider in batches and then
 * empties the table. Both methods first check that the provider resolves, so on a device without
 * it the snapshot stores nothing and the import writes nothing.
 */
package com.motorola.cn.devicemigration.brcommon.contacts

import android.app.Application
import android.content.ContentProviderOperation
import android.os.Build
import android.provider.BlockedNumberContract
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import com.motorola.cn.devicemigration.brcommon.CommLog
import java.util.ArrayList

object BlockedNumbersDbBridge {
    private const val TAG = "BlockedDbBridge"

    /**
     * 读出系统黑名单并写入 DB（会清空旧表再写入）
     */
    @RequiresPermission(value = "android.permission.READ_BLOCKED_NUMBERS")
    @RequiresApi(Build.VERSION_CODES.N) // BlockedNumberContract 本身就需要 N
    suspend fun snapshotSystemToDb(
        app: Application,
        dao: BlockedNumberDao
    ): Int {

        // The table is still cleared when the provider is missing, so a later import sees zero
        // rows instead of data left from an earlier snapshot.
        if (!hasBlockedProvider(app)) {
            CommLog.e(TAG, "Blocked provider missing, skip snapshot.")
            // 让 DB 与设备一致：给出空
            dao.clear()
            return 0
        }

        val resolver = app.contentResolver
        val proj = arrayOf(
            BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER,
            BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER
        )

        val list = ArrayList<com.motorola.cn.devicemigration.brcommon.contacts.BlockedNumberEntity>()
        resolver.query(
            BlockedNumberContract.BlockedNumbers.CONTENT_URI,
            proj,
            null,
            null,
            null
        )?.use { c ->
            while (c.moveToNext()) {
                // A row with a null original number is dropped because the entity requires one; a
                // null E.164 value is kept as null.
                val original = c.getString(0) ?: continue
                val e164 = c.getString(1)
                list.add(
                    com.motorola.cn.devicemigration.brcommon.contacts.BlockedNumberEntity(
                        original = original,
                        e164 = e164
                    )
                )
            }
        }

        // 快照：先清空再写
        dao.clear()
        // Clearing happens after the query, so a null cursor still leaves the table empty; e.g. 5
        // provider rows, one with a null original, store and return 4.
        if (list.isNotEmpty()) dao.insertAll(list)

        CommLog.d(TAG, "Blocked snapshot saved to DB: count=${list.size}")
        return list.size
    }

    /**
     * 读出 DB 黑名单并写入系统，完成后清空 DB
     */
    @RequiresPermission(value = "android.permission.WRITE_BLOCKED_NUMBERS")
    @RequiresApi(Build.VERSION_CODES.N)
    suspend fun importDbToSystem(
        app: Application,
        dao: BlockedNumberDao,
        batchSize: Int = 400
    ): Pair<Int, Int> {

        // The DB is left intact here and every stored row is reported as failed; if that read
        // throws, the failure count is 0.
        if (!canUseBlockedApi(app)) {
            CommLog.e(TAG, "Blocked API not available or no permission, skip import.")
            return 0 to runCatching { dao.getAll().size }.getOrDefault(0)
        }

        val entities = dao.getAll()
        if (entities.isEmpty()) return 0 to 0

        val uri = BlockedNumberContract.BlockedNumbers.CONTENT_URI
        var ok = 0
        var fail = 0

        // Operations are collected and applied batchSize at a time; e.g. 1000 rows with batchSize
        // 400 give batches of 400, 400 and 200. A negative batchSize makes this constructor throw.
        val ops = ArrayList<ContentProviderOperation>(batchSize)
        val resolver = app.contentResolver
        // Each batch is counted as a whole: its full size goes to ok or to fail. The list is
        // cleared either way, so the next batch starts empty.
        fun flush() {
            if (ops.isEmpty()) return
            try {
                resolver.applyBatch(BlockedNumberContract.AUTHORITY, ops)
                ok += ops.size
            } catch (se: SecurityException) {
                fail += ops.size
                CommLog.e(TAG, "Import blocked batch SecurityException: ${se.message}")
            } catch (e: Exception) {
                fail += ops.size
                CommLog.e(TAG, "Import blocked batch failed: ${e.message}")
            } finally {
                ops.clear()
            }
        }

        for (e in entities) {
            val builder = ContentProviderOperation.newInsert(uri)
                .withValue(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, e.original)
            // The E.164 column is set only when a value was stored.
            e.e164?.let { builder.withValue(BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER, it) }
            ops.add(builder.build())
            if (ops.size >= batchSize) flush()
        }
        // Sends the last partial batch; flush returns at once when the row count is an exact
        // multiple of batchSize.
        flush()

        CommLog.d(TAG, "Blocked import done: ok=$ok, fail=$fail")


        // The table is emptied even when some batches failed, so failed rows are not kept; an
        // error from clear is swallowed.
        runCatching {
            dao.clear()
        }

        return ok to fail
    }

    /**
     * Needs both a resolvable provider and permission for the current user to block numbers.
     */
    private fun canUseBlockedApi(app: Application): Boolean {
        if (!hasBlockedProvider(app)) return false
        return BlockedNumberContract.canCurrentUserBlockNumbers(app)
    }

    /**
     * Any exception while resolving counts as the provider being absent.
     */
    private fun hasBlockedProvider(app: Application): Boolean = runCatching {
        app.packageManager.resolveContentProvider(BlockedNumberContract.AUTHORITY, 0) != null
    }.getOrElse { false }
}
