/*
 * Room reads and writes over settings_table, returning whole SettingsItem rows or narrower POJO
 * projections. Suspend methods run once, while Flow methods emit again whenever the table changes.
 * The @Update methods take POJOs and write only their columns to the row whose primary key matches
 * the POJO id.
 */
package com.motorola.cn.migrate.brcore.settings

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SettingsDao {
    /**
     * Returns the rowid Room assigns to the new row.
     */
    @Insert
    suspend fun insertItem(item: SettingsItem): Long

    /**
     * Room maps only the columns that SettingsSelectionPOJO declares from the selected rows.
     */
    @Query("SELECT * FROM settings_table WHERE isSelected=:isSelected")
    suspend fun queryItemBySelectState(isSelected: Boolean = true): List<SettingsSelectionPOJO>

    /**
     * Sets isApplied and errorType on the row with this id; an unknown id changes nothing.
     */
    @Update(entity = SettingsItem::class)
    suspend fun updateApplyState(appliedState: SettingsApplyPOJO)

    @Query("SELECT * FROM settings_table WHERE category = :category")
    suspend fun queryItemByCategory(category: String): List<SettingsItem>

    /**
     * With the defaults it returns rows that are selected but not yet applied.
     */
    @Query("SELECT id, category, errorType FROM settings_table WHERE isSelected = :selected AND isApplied = :applied")
    suspend fun queryNotAppliedSettings(selected: Boolean = true, applied: Boolean = false): List<SettingsNotAppliedPOJO>

    @Query("SELECT id, category, isSelected, size, name FROM settings_table")
    suspend fun querySelectItem(): List<SettingsSelectionPOJO>

    /**
     * Writes category, isSelected, size and name back for each POJO id.
     */
    @Update(entity = SettingsItem::class)
    suspend fun updateItemSelection(itemList: List<SettingsSelectionPOJO>)

    @Query("SELECT * from settings_table")
    suspend fun queryAllDetails(): List<SettingsItem>

    @Query("SELECT id, category, isSelected, size, name " +
            "from settings_table", )
    fun observeSettingsItem(): Flow<List<SettingsSelectionPOJO>>

    @Query("SELECT DISTINCT id, category " +
            "from settings_table " +
            "WHERE isSelected = :selected AND isApplied = :applied")
    fun observeNotApplied(selected: Boolean = true, applied: Boolean = false): Flow<List<SettingsCategoryPOJO>>

    /**
     * With the defaults it reads apply state only for selected LAUNCHER rows.
     */
    @Query("SELECT id, isApplied, errorType FROM settings_table WHERE isSelected=:selected AND category=:thisCategory")
    suspend fun queryLauncherState(selected: Boolean = true, thisCategory: String = SettingsCategory.LAUNCHER.name):
        List<SettingsApplyPOJO>
}
