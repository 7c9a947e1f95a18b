/*
 * Posts the promotion notification when it runs, unless the "is_mover_promoted" preference is
 * true. It reports success on both paths, so WorkManager never retries a run, and each of the
 * three scheduled runs checks the flag again on its own.
 */
package com.motorola.cn.migrate.newdevice.promotion

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog

class PromotionWorker(val ctx: Context, params: WorkerParameters) :
    Worker(ctx, params) {
    companion object {
        const val TAG = "PromotionWorker"
    }

    override fun doWork(): Result {
        if (CommonUtils.readSp("is_mover_promoted", false)) {
            DMLog.d(TAG, "Mover opened, job ignore.")
        } else {
            MoverPromotionNotification().post(ctx)
        }
        return Result.success()
    }
}
