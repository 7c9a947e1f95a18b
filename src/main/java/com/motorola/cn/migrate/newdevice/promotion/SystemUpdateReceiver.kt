/*
 * Handles two broadcasts. On boot, it starts the promotion schedule by enqueuing
 * PromotionDelayWorker, unless the "is_mover_promoted" preference is true. On ACTION_DISMISS from
 * the notification's "got it" button, it cancels the notification whose id is in the extras. Any
 * other action falls through the when and does nothing.
 */
package com.motorola.cn.migrate.newdevice.promotion

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkManager
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog

class SystemUpdateReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "SystemUpdateReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if(intent == null) {
            return
        }
        when(intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                DMLog.d(TAG, "Observed system boot complete, arrange promotion for Moto Mover")
                if(context != null) {
                    if (CommonUtils.readSp("is_mover_promoted", false)) {
                        DMLog.d(TAG, "Mover already promoted, ignore.")
                    } else {
                        // This runs on every boot until the app is marked promoted;
                        // PromotionDelayWorker's "is_mover_scheduled" flag keeps the three
                        // reminders from being enqueued a second time.
                        WorkManager.getInstance(context).enqueue(PromotionDelayWorker.get())
                    }
                } else {
                    DMLog.e(TAG, "Context is null")
                }
            }
            MoverPromotionNotification.ACTION_DISMISS -> {
                DMLog.d(TAG, "Action dismiss, cancel notification!")
                val notificationManager = NotificationManagerCompat.from(context!!)
                // If the extra is missing, id 0 is cancelled, not NOTIFICATION_ID.
                notificationManager.cancel(
                    intent.getIntExtra(
                        MoverPromotionNotification.EXTRA_NOTIFICATION_ID, 0
                    )
                )
            }
        }
    }
}
