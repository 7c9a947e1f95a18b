/*
 * Does for applied calendar events what ObserveBirthdayCollector does for birthdays: each emission
 * overwrites only the event slot, then sends the sum of all three shared counts to the producer.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.devicemigration.brcommon.CommAppliedPOJO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveCalendarCollector(
    private val event: Ref.IntRef,
    private val birthday: Ref.IntRef,
    private val reminder: Ref.IntRef,
    private val producer: ProducerScope<Int>,
) : FlowCollector<List<CommAppliedPOJO>> {
    override suspend fun emit(value: List<CommAppliedPOJO>) {
        event.element = value.size
        // Birthday and reminder keep whatever other collectors last wrote, so 5 events with
        // birthday 1 and reminder 0 send 6.
        val total = event.element + birthday.element + reminder.element
        producer.send(total)
    }
}
