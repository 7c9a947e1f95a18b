/*
 * Launches three concurrent coroutines in the caller's producer scope to track calendar progress.
 * Two are view-model observation jobs and one collects applied reminders. All three share the same
 * birthday, regular-event and reminder counters. invoke returns once they are launched, and the
 * work keeps running inside the scope.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

class ObserveCalendarBlock(
    private val viewModel: ReceivingDataViewModel
) {

    suspend operator fun invoke(scope: ProducerScope<Int>) {
        // IntRef boxes let every launched coroutine read and change the same counters instead of
        // working on separate copies.
        val birthdayCount = Ref.IntRef()
        val regularEventCount = Ref.IntRef()

        val remindCount = Ref.IntRef()

        scope.launch {
            // Passes the launched coroutine itself as eventJob, so the view model gets a handle to
            // this specific job.
            viewModel.observeCalendarJob1(
                eventJob = this,
                birthdayCount = birthdayCount,
                regularEventCount = regularEventCount,
                remindCount = remindCount,
                scope = scope
            )
        }

        scope.launch {
            viewModel.observeCalendarJob2(
                eventJob = this,
                birthdayCount = birthdayCount,
                regularEventCount = regularEventCount,
                remindCount = remindCount,
                scope = scope
            )
        }

        scope.launch {
            // collect keeps this coroutine suspended for as long as the applied-reminder flow
            // emits, feeding each value to the reminder collector.
            viewModel.motoCalendarRepo.reminderDao.queryApplied()
                .collect(
                    ObserveCalendarReminderCollector(
                        remindCount = remindCount,
                        regularEventCount = regularEventCount,
                        birthdayCount = birthdayCount,
                        scope = scope
                    )
                )
        }
    }
}
