/*
 * Room queries over contact_entity_table. They cover batch insert with replace, lookup by raw
 * contact, and bulk updates of apply state. Distinct contact or raw-contact ids come back as
 * POJOs, as raw cursors or as a Flow, and ids are passed and returned as strings.
 */
package com.motorola.cn.devicemigration.brcommon.contacts

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactEntityDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEntity(item: List<ContactEntityItem>)

    @Transaction
    @Query("SELECT * FROM contact_entity_table WHERE rawContactID = :rawID")
    suspend fun queryDataByContactID(rawID: String): List<ContactEntityItem>

    /**
     * contactID is aliased to raw_contact_id so Room maps it onto ContactIdPOJO's column.
     */
    @Query("SELECT contactID AS raw_contact_id FROM contact_entity_table GROUP BY contactID")
    suspend fun queryContactIdList(): List<ContactIdPOJO?>?

    // One row per raw contact held in this database
    @Query("SELECT rawContactID FROM contact_entity_table GROUP BY rawContactID")
    fun queryAllRawContactIDs(): Cursor

    // One row per contact held in this database
    @Query("SELECT contactID FROM contact_entity_table GROUP BY contactID")
    fun queryAllContactIDs(): Cursor


    /**
     * The Flow emits again whenever the table changes; the default argument asks for isApplied
     * equal to false.
     */
    @Query("SELECT contactID AS raw_contact_id FROM contact_entity_table GROUP BY contactID HAVING isApplied = :applied")
    fun queryNotApplied(applied: Boolean = false): Flow<List<ContactIdPOJO>>


    /**
     * Room matches each AppliedStatePOJO to a row by primary key and writes only the columns the
     * POJO declares.
     */
    @Transaction
    @Update(onConflict = OnConflictStrategy.REPLACE, entity = ContactEntityItem::class)
    suspend fun updateApplyState(applyState: List<AppliedStatePOJO>)



}
