/*
 * Returns the count property of queryAllEventIDs, used as the iOS calendar event total.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.devicemigration.brcommon.ioscalendar.IosCalendarRepo

class ObserveIosCalendarEventCount(
    private val repo: IosCalendarRepo,
) {

    suspend operator fun invoke() = repo.iosCalendarDao.queryAllEventIDs().count
}
