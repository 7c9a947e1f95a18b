/*
 * Room DAO over the IosContact table: reads every contact row or just the ids as raw cursors,
 * watches the rows with is_applied = 0 as a Flow, and writes the apply state back.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update

import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO

import kotlinx.coroutines.flow.Flow

@Dao
interface IosContactDao {
    /**
     * The columns are listed by hand, so is_applied is not in this cursor, and a new contact
     * column stays out of it until it is added here.
     */
    @Query(value = "SELECT personid,  familyname," +
            "phoneticfamilyname," +
            "phoneticmiddlename, phoneticgivenname, nickname,   organizationName,  jobtitle," +
            "departmentname, previousfamilyname, namesuffix,  nameprefix,  givenName, middlename," +
            "phoneticorganizationname,  birthday, nonGregorianBirthday,    emails," +
            "phoneNumbers, dates, socialProfiles, UrLs,    instantMessageAddresses, postals," +
            "relations,   thumbnail  from iosContact")
    /**
     * The caller gets an open cursor and has to close it.
     */
    fun queryAllContacts(): Cursor

    @Query("select personid from IosContact")
    fun queryAllContactIDs(): Cursor

    /**
     * The filter is fixed at is_applied = 0 in the SQL, so it matches rows whose isApplied field
     * is still at its default.
     */
    @Query(value = "SELECT count(1) FROM IosContact WHERE is_applied = 0")
    fun queryNotApplied(applied: Boolean = false): Flow<List<IdPOJO>>

    /**
     * Room finds the row to update by the primary key carried in the argument.
     */
    @Update
    fun updateApplyState(appliedStatePOJO: AppliedStatePOJO)
}
