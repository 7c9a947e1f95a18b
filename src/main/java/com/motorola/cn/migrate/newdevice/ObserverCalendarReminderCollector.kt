/*
 * Records the current reminder list's size and sends the combined event, birthday and reminder
 * total into the channel.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.brcore.CoreAppliedPOJO
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class ObserverCalendarReminderCollector(
    private val reminder: Ref.IntRef, private val event: Ref.IntRef, private val birthday: Ref.IntRef,
    private val channel: ProducerScope<Int>
) : FlowCollector<List<CoreAppliedPOJO>> {
    override suspend fun emit(value: List<CoreAppliedPOJO>) {
        // Overwrites rather than adds. For example, with events 3, birthdays 2 and a list of 4, it
        // sends 9.
        reminder.element = value.size
        val total = event.element + birthday.element + reminder.element
        channel.send(total)
    }
}
