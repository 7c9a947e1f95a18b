/*
 * Declares Room operations on the iosmessageitem table: bulk insert, full read and delete,
 * watching unapplied ids, and partial updates of the applied state.
 */
package com.motorola.cn.devicemigration.brcommon.iossms

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import kotlinx.coroutines.flow.Flow

@Dao
interface IosMessageDao {

    /**
     * ABORT makes the insert fail when a row's primary key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(list: List<IosMessageItem>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateIosMessageItem(iosMessageItem: IosMessageItem)

    @Query("Select * from iosmessageitem")
    fun queryAllMessage(): List<IosMessageItem>

    @Query("DELETE FROM iosmessageitem")
    fun deleteAll()

    /**
     * The Flow emits again after each change to the table. The default false selects rows that are
     * not yet applied.
     */
    @Query("Select id from iosmessageitem where isApplied == :applied")
    fun queryNotApplied(applied: Boolean = false): Flow<List<IdPOJO>>

    /**
     * Partial update: Room matches each AppliedStatePOJO to a row by primary key and writes only
     * the columns it carries.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE, entity = IosMessageItem::class)
    suspend fun updateApplyState(appliedStatePOJO: List<AppliedStatePOJO>)

    @Update(onConflict = OnConflictStrategy.REPLACE, entity = IosMessageItem::class)
    suspend fun updateApplyState(appliedStatePOJO: AppliedStatePOJO)

}
