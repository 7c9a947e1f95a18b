/*
 * Collects the applied birthday query flow into a BirthdayEventCollector, so each new result
 * updates the shared birthday count and emits the total; suspends while collecting.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope

internal suspend fun observeBirthdayEvents(
    model: ReceivingDataViewModel,
    birthday: Ref.IntRef,
    event: Ref.IntRef,
    reminder: Ref.IntRef,
    producer: ProducerScope<Int>,
) {
    model.motoCalendarRepo.birthdayDao.queryApplied().collect(
        BirthdayEventCollector(birthday, event, reminder, producer),
    )
}
