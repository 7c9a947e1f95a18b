/*
 * Sums the applied calendar items for progress reporting: each emitted list replaces the birthday
 * slot in a shared IntRef, and the sum of the event, birthday and reminder slots is sent to the
 * producer channel.
 */
package com.motorola.cn.migrate.newdevice

import com.motorola.cn.migrate.brcore.CoreAppliedPOJO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveBirthdayCollector(
    private val birthday: Ref.IntRef,
    private val event: Ref.IntRef,
    private val reminder: Ref.IntRef,
    private val producer: ProducerScope<Int>,
) :
    FlowCollector<List<CoreAppliedPOJO>> {
    override suspend fun emit(value: List<CoreAppliedPOJO>) {
        birthday.element = value.size
        // With event 3 and reminder 2, a list of 4 birthdays sends 9.
        val total = event.element + birthday.element + reminder.element
        producer.send(total)
    }
}
