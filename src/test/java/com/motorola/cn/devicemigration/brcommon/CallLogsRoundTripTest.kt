package com.motorola.cn.devicemigration.brcommon

import android.app.Application
import android.content.ContentValues
import android.provider.CallLog.Calls
import androidx.test.core.app.ApplicationProvider
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsDB
import com.motorola.cn.devicemigration.brcommon.calllogs.CallLogsRepository
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import com.motorola.cn.stubs.CallLogProviderStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallLogsRoundTripTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() = CallLogsDB.invalidate()

    @After
    fun tearDown() {
        // Closing before invalidating releases the open file, so the next test's getDatabase opens
        // a fresh one.
        CallLogsDB.getDatabase(app).close()
        CallLogsDB.invalidate()
        shutDownStandIns()
    }

    /**
     * Each call installs a fresh, empty call log; calling it again after the backup plays the new
     * phone.
     */
    private fun newPhone() = standIn(CallLogProviderStandIn::class.java, Calls.CONTENT_URI.authority!!)

    /** Old phone: three calls, two of them with the same number. */
    private suspend fun backUpOldPhone(): List<String> {
        newPhone()
        fun call(number: String, date: Long, type: Int) = app.contentResolver.insert(Calls.CONTENT_URI,
            ContentValues().apply {
                put(Calls.NUMBER, number); put(Calls.DATE, date); put(Calls.DURATION, 30)
                put(Calls.TYPE, type); put(Calls.COUNTRY_ISO, "CN"); put(Calls.IS_READ, 1)
                put(Calls.PHONE_ACCOUNT_ID, "sim1")
            })
        call("10086", 1000, Calls.INCOMING_TYPE)
        call("10010", 2000, Calls.OUTGOING_TYPE)
        call("10086", 3000, Calls.MISSED_TYPE)
        val files = mutableListOf<String>()
        // The repository reports each backup file through the callback; the first test expects the
        // database and its -shm and -wal files.
        CallLogsRepository(app).getCallLogsDBFiles { files += it }
        return files
    }

    /**
     * Each row reads "number|date|duration|type|countryIso|accountId", sorted by date; the first
     * call gives "10086|1000|30|1|CN|sim1".
     */
    private fun calls(): List<String> = app.contentResolver.query(Calls.CONTENT_URI,
        arrayOf(Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.COUNTRY_ISO, Calls.PHONE_ACCOUNT_ID),
        null, null, Calls.DATE
    )!!.use { c ->
        generateSequence { if (c.moveToNext()) (0..5).joinToString("|") { c.getString(it) } else null }.toList()
    }

    @Test
    fun callLogGoesToTheNewPhoneEveryCallOfANumber() = runBlocking {
        val db = app.getDatabasePath("call_logs_db_file").absolutePath
        assertEquals(listOf(db, "$db-shm", "$db-wal"), backUpOldPhone())

        newPhone()
        val repo = CallLogsRepository(app)
        // The backup left one row per call, both 10086 calls included.
        assertEquals(3, repo.callLogsDao.queryAll().size)
        repo.restoreCallLogsDBFile()

        assertEquals(listOf("10086|1000|30|1|CN|sim1", "10010|2000|30|2|CN|sim1", "10086|3000|30|3|CN|sim1"), calls())
        assertEquals(3, repo.callLogsDao.queryApplied().first().size)
    }

    @Test
    fun resumedRestoreSkipsCallsAppliedBefore() = runBlocking {
        backUpOldPhone()
        val repo = CallLogsRepository(app)
        // An earlier, interrupted run had written the first row already.
        val first = withContext(Dispatchers.IO) {
            // Takes the id of the first row through the raw cursor on the IO dispatcher.
            repo.callLogsDao.completeQueryAll().use { it.moveToFirst(); it.getInt(it.getColumnIndexOrThrow("id")) }
        }
        repo.callLogsDao.updateApplyState(AppliedStatePOJO(first, true))

        newPhone()
        // One of three rows is already applied, so the restore should write 2 calls and leave all
        // 3 applied.
        assertEquals(1, repo.callLogsDao.queryApplied().first().size)
        repo.restoreCallLogsDBFile()

        assertEquals(2, calls().size)
        assertEquals(3, repo.callLogsDao.queryApplied().first().size)
    }
}
