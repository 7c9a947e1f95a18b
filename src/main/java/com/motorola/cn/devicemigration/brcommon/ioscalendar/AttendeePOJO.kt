/*
 * Carries one attendee row mapped by Room column names, with participant type, role and status as
 * integer codes, plus a current-user flag, a url and a name.
 */
package com.motorola.cn.devicemigration.brcommon.ioscalendar

import androidx.annotation.NonNull
import androidx.room.ColumnInfo

data class AttendeePOJO (

    @NonNull
    @ColumnInfo(name = "ParticipantType")
    val participantType: Int?,
    @NonNull
    @ColumnInfo(name = "IsCurrentUser")
    val isCurrentUser: Boolean?,
    @NonNull
    @ColumnInfo(name = "ParticipantRole")
    val participantRole: Int?,
    @NonNull
    @ColumnInfo(name = "url")
    val url: String?,
    @NonNull
    @ColumnInfo(name = "name")
    val name: String?,
    @NonNull
    @ColumnInfo(name = "ParticipantStatus")
    val participantStatus: Int?,
)
