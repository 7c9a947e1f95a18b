/*
 * Collects the applied events from the calendar repository's event DAO into
 * ObserveCalendarCollector, sharing the same three IntRef counts used by the birthday observer.
 */
package com.motorola.cn.migrate.newdevice

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

internal suspend fun observeCalendarEvents(
    viewModel: ReceivingDataViewModel,
    event: Ref.IntRef,
    birthday: Ref.IntRef,
    reminder: Ref.IntRef,
    producer: ProducerScope<Int>
) {
    // The !! throws if calendarRepo is null.
    val calendarRepo = viewModel.calendarRepo!!
    val dao = calendarRepo.eventDao
    dao.queryApplied().collect(
        ObserveCalendarCollector(
            event,
            birthday,
            reminder,
            producer
        )
    )
}
