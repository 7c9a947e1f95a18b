/*
 * Records the size of each applied birthday list in a shared counter and sends the combined
 * birthday, event and reminder total into the producer channel.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.brcore.CoreAppliedPOJO

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class BirthdayEventCollector(
    private val birthday: Ref.IntRef,
    private val event: Ref.IntRef,
    private val reminder: Ref.IntRef,
    private val producer: ProducerScope<Int>,
) : FlowCollector<List<CoreAppliedPOJO>> {
    override suspend fun emit(value: List<CoreAppliedPOJO>) {
        birthday.element = value.size
        // Example: event 5 and reminder 2 with a list of 3 sends 10.
        producer.send(event.element + birthday.element + reminder.element)
    }
}
