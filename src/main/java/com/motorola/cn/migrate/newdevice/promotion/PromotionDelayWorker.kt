/*
 * Waits for initial setup to finish, then schedules the promotion reminders once. Each run checks
 * CommonUtils.isOOBEComplete; if setup is not done, it enqueues a new copy of itself five minutes
 * later, so the check repeats in five-minute steps until it passes. Once setup is done, it
 * enqueues three PromotionWorker runs at 5 minutes, 1 day and 3 days, unless the
 * "is_mover_scheduled" preference is already true. It then sets that flag, so later runs, such as
 * those started by the next boot, schedule nothing.
 */
package com.motorola.cn.migrate.newdevice.promotion

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import java.util.concurrent.TimeUnit

class PromotionDelayWorker(val ctx: Context, params: WorkerParameters) :
    Worker(ctx, params) {
    override fun doWork(): Result {
        if(CommonUtils.isOOBEComplete(ctx)) {
            val oneTimeTimeRequest1 = OneTimeWorkRequest.Builder(PromotionWorker::class.java)
                .setInitialDelay(5, TimeUnit.MINUTES)
                .build()
            val oneTimeTimeRequest2 = OneTimeWorkRequest.Builder(PromotionWorker::class.java)
                .setInitialDelay(1, TimeUnit.DAYS)
                .build()
            val oneTimeTimeRequest3 = OneTimeWorkRequest.Builder(PromotionWorker::class.java)
                .setInitialDelay(3, TimeUnit.DAYS)
                .build()
            // The flag is written only after the three requests are enqueued, and it is never
            // cleared here, so scheduling happens at most once for each value of the flag.
            if (CommonUtils.readSp("is_mover_scheduled", false)) {
                DMLog.d(SystemUpdateReceiver.TAG, "Mover promotion already scheduled, ignore this system boot.")
            } else {
                WorkManager.getInstance(ctx).enqueue(
                    listOf(
                        oneTimeTimeRequest1,
                        oneTimeTimeRequest2,
                        oneTimeTimeRequest3
                    )
                )
                CommonUtils.writeSp("is_mover_scheduled", true)
                DMLog.d(SystemUpdateReceiver.TAG, "Mover promotion schedule enqueued")
            }
        } else {
            DMLog.w(SystemUpdateReceiver.TAG, "OOBE not completed")
            // A new request is enqueued instead of returning retry, so the delay stays a fixed
            // five minutes rather than following WorkManager's backoff.
            WorkManager.getInstance(ctx).enqueue(get())
        }
        // Success is returned on every path, including the not-ready one, because the follow-up
        // run is already enqueued.
        return Result.success()
    }

    companion object {
        /**
         * Used by the boot receiver to start the chain and by doWork above to continue it.
         */
        fun get(): WorkRequest {
            DMLog.d(SystemUpdateReceiver.TAG, "Delay promotion schedule for 5 minutes")
            return OneTimeWorkRequest.Builder(PromotionDelayWorker::class.java)
                .setInitialDelay(5, TimeUnit.MINUTES)
                .build()
        }
    }
}
