/*
 * Collects applied reminders from the calendar repository's reminder query into a reminder
 * collector.
 */
package com.motorola.cn.migrate.newdevice

import kotlinx.coroutines.channels.ProducerScope
import kotlin.jvm.internal.Ref

/**
 * Suspends while the flow stays open, and throws NullPointerException if motoCalendarRepo is null.
 */
internal suspend fun ReceivingDataViewModel.observerCalendarReminderLaunch(
    reminderCount: Ref.IntRef, eventCount: Ref.IntRef, birthdayCount: Ref.IntRef, channel: ProducerScope<Int>
) = motoCalendarRepo!!.reminderDao.queryApplied().collect(
    ObserverCalendarReminderCollector(reminderCount, eventCount, birthdayCount, channel)
)
