/*
 * Collects the applied calendar event query flow into a CalendarEventCollector, so each new result
 * updates the shared event count and emits the total; suspends while collecting.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope

internal suspend fun observeCalendarEvents(
    model: ReceivingDataViewModel,
    event: Ref.IntRef,
    birthday: Ref.IntRef,
    reminder: Ref.IntRef,
    producer: ProducerScope<Int>,
) {
    model.calendarRepo.eventDao.queryApplied().collect(
        CalendarEventCollector(event, birthday, reminder, producer),
    )
}
