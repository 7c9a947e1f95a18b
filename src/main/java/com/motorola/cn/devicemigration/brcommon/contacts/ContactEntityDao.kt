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
    @Query("SELECT * FROM contact_info_t WHERE raw_contact_id = :rawID order by mime_type")
    suspend fun queryDataByContactID(rawID: String): List<ContactEntityItem>

    @Query("select raw_contact_id, display_name_alternative, aggregation_mode from contact_info_t")
    suspend fun queryContactIdList(): List<ContactIdPOJO?>?

    // Raw contacts that are not marked deleted
    @Query("select _id, display_name_alternative AS aggregation_mode, aggregation_mode As is_primary_contact from raw_contacts where deleted = 0")
    fun queryAllRawContactIDs(): Cursor

    // All raw contacts, including deleted ones
    @Query("select _id, display_name_alternative AS aggregation_mode, aggregation_mode As is_primary_contact from raw_contacts")
    fun queryAllContactIDs(): Cursor


    /**
     * The Flow emits again whenever contact_info_t changes.
     */
    @Query("select raw_contact_id from contact_info_t where is_applied = :applied  order by mime_type")
    fun queryNotApplied(applied: Boolean = false): Flow<List<ContactIdPOJO>>


    /**
     * Rows are matched by the primary key of ContactEntityItem found in each AppliedStatePOJO;
     * unmatched ones are ignored.
     */
    @Transaction
    @Update(onConflict = OnConflictStrategy.REPLACE, entity = ContactEntityItem::class)
    suspend fun updateApplyState(applyState: List<AppliedStatePOJO>)



}
