/*
 * Gives Room access to ios_bookmarks so callers can watch for rows not yet applied and later mark
 * them applied, matched by primary key.
 */
package com.motorola.cn.devicemigration.brcommon.iosbookmarks

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import kotlinx.coroutines.flow.Flow

@Dao
interface IosBookmarksDao {

    /**
     * originId is aliased to id so each row maps onto IdPOJO, and the Flow emits again whenever
     * the table changes.
     */
    @Query("SELECT originId AS id, folder, url FROM ios_bookmarks WHERE isApplied = :applied")
    fun queryNotApplied(applied: Boolean = false): Flow<List<IdPOJO>>

    @Update(entity = IosBookmarksItem::class)
    suspend fun updateApplyState(appliedStatePOJO: List<AppliedStatePOJO>)

    /**
     * A row whose originId already exists is overwritten instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(list: List<IosBookmarksItem>)

    /**
     * This and queryAllBookmarks are not suspend functions, so callers must keep them off the main
     * thread.
     */
    @Query("DELETE FROM ios_bookmarks")
    fun deleteAll()

    @Query("SELECT * FROM ios_bookmarks")
    fun queryAllBookmarks(): List<IosBookmarksItem>
}
