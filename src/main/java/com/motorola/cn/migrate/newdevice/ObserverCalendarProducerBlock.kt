/*
 * Launches three concurrent calendar observers as children of the producer scope. They share three
 * counters, so whichever source changes sends the combined total.
 */
package com.motorola.cn.migrate.newdevice

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend fun ReceivingDataViewModel.observerCalendarProducerBlock(
    channel: ProducerScope<Int>
) {
    // Counts shared by the three observers so each can emit the combined total
    val eventCount = Ref.IntRef()
    val birthdayCount = Ref.IntRef()
    val reminderCount = Ref.IntRef()
    channel.launch {
        observerCalendarEventLaunch(eventCount, birthdayCount, reminderCount, channel)
    }
    // Each observer gets its own counter first, then the other two, so it can overwrite its share
    // and still read the rest.
    channel.launch { observerCalendarBirthdayLaunch(birthdayCount, eventCount, reminderCount, channel) }
    channel.launch { observerCalendarReminderLaunch(reminderCount, eventCount, birthdayCount, channel) }
}
