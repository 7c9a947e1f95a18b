/*
 * Stores one bookmark or folder row as a Room entity keyed by its source originId.
 */
package com.motorola.cn.devicemigration.brcommon.iosbookmarks

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "ios_bookmarks")
data class IosBookmarksItem (
    @ColumnInfo(name = "url")
    val url: String,
    @ColumnInfo(name = "title")
    val title: String,
    @PrimaryKey(autoGenerate = false)
    val originId: Int,
    @ColumnInfo(name = "parent")
    val parent: Int,
    @ColumnInfo(name = "isApplied")
    val isApplied: Boolean,
    @ColumnInfo(name = "specialId")
    val specialId: Int
) {
    /**
     * Not a constructor parameter, so it is filled in after construction with the computed folder
     * path.
     */
    @ColumnInfo(name = "folder")
    var folder: String? = null

    /**
     * Ignored by Room, so it is never stored and originId stays the table's key.
     */
    @Ignore @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
