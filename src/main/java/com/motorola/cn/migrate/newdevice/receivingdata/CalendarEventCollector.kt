/*
 * Stores the size of each applied calendar event list in the shared event counter, then sends its
 * sum with the birthday and reminder counters to the producer.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.devicemigration.brcommon.proto.CommAppliedPOJO

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class CalendarEventCollector(
    private val event: Ref.IntRef,
    private val birthday: Ref.IntRef,
    private val reminder: Ref.IntRef,
    private val producer: ProducerScope<Int>,
) : FlowCollector<List<CommAppliedPOJO>> {
    override suspend fun emit(value: List<CommAppliedPOJO>) {
        event.element = value.size
        // Counters set by the other collectors keep their last value, so each send reflects all
        // three sources.
        producer.send(event.element + birthday.element + reminder.element)
    }
}
