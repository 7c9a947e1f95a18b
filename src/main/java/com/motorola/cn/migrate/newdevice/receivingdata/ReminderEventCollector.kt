/*
 * Stores the size of each applied reminder list in the shared reminder counter and sends the sum
 * of the event, birthday and reminder counters to the producer channel.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.brcore.CoreAppliedPOJO

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class ReminderEventCollector(
    private val reminder: Ref.IntRef,
    private val event: Ref.IntRef,
    private val birthday: Ref.IntRef,
    private val producer: ProducerScope<Int>,
) : FlowCollector<List<CoreAppliedPOJO>> {
    override suspend fun emit(value: List<CoreAppliedPOJO>) {
        reminder.element = value.size
        // The same three refs are shared with the birthday and calendar collectors.
        producer.send(event.element + birthday.element + reminder.element)
    }
}
