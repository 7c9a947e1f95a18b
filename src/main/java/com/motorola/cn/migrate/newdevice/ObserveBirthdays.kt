/*
 * Feeds the applied birthdays from the moto calendar repository into ObserveBirthdayCollector,
 * passing it the three shared IntRef counts so the total it sends includes the other observers'
 * latest values.
 */
package com.motorola.cn.migrate.newdevice

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

internal suspend fun observeBirthdays(
    viewModel: ReceivingDataViewModel,
    birthday: Ref.IntRef,
    event: Ref.IntRef,
    reminder: Ref.IntRef,
    producer: ProducerScope<Int>
) {
    // The !! throws if motoCalendarRepo is still null when this runs.
    val motoRepo = viewModel.motoCalendarRepo!!
    motoRepo.birthdayDao.queryApplied().collect(
        ObserveBirthdayCollector(
            birthday,
            event,
            reminder,
            producer
        )
    )
}
