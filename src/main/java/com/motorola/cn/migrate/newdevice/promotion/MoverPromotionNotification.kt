/*
 * Builds and posts one high-priority promotion notification with a large picture and two action
 * buttons. post registers the notification channel first, then checks the POST_NOTIFICATIONS
 * permission and returns with only a log line if it is not granted; only after that does
 * showNotification build and post. The "got it" button sends ACTION_DISMISS to
 * SystemUpdateReceiver with NOTIFICATION_ID in the extras, and that receiver cancels the
 * notification by that id. The other button starts whatever activity handles
 * ACTION_NEW_DEVICE_ENTRY. Because the id is fixed, posting again replaces the earlier
 * notification instead of adding a second one.
 */
package com.motorola.cn.migrate.newdevice.promotion

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.universal.DMLog

class MoverPromotionNotification {
    companion object {
        const val TAG = "MoverPromotionNotification"

        const val EXTRA_NOTIFICATION_ID = "notification_id"
        /**
         * Fixed id used both to post and, through EXTRA_NOTIFICATION_ID, to cancel.
         */
        const val NOTIFICATION_ID = 199

        const val EXTRA_ACTION_TYPE = "notification_action_type"

        /**
         * Broadcast action that SystemUpdateReceiver matches in order to cancel the notification.
         */
        const val ACTION_DISMISS = "com.motorola.moto_mover.DISMISS_PROMOTION"
        /**
         * Never used as an intent action here; it is only the value stored under EXTRA_ACTION_TYPE
         * in the migrate intent.
         */
        const val ACTION_GO_MIGRATE = "com.motorola.moto_mover.GO_MIGRATE"
        /**
         * The migrate intent names no component, so the activity is resolved by this action alone.
         */
        const val ACTION_NEW_DEVICE_ENTRY = "com.motorola.motomover.NEW_DEVICE_ENTRY"

        /**
         * Must be the same id in createNotificationChannel and in the builder, or the notification
         * is posted to a channel that does not exist.
         */
        const val PROMOTION_CHANNEL_ID = "MoverPromotionChannel"
    }

    fun post(context: Context) {
        // The channel is created before the permission check, so it exists even when posting is
        // refused; calling this again with the same id does not add a duplicate channel.
        createNotificationChannel(context)
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            DMLog.w(TAG, "Mover doesn't have notification permission")
            return
        }
        DMLog.w(TAG, "Show Mover promotion")
        showNotification(context)
    }

    /**
     * Builds two immutable PendingIntents for the buttons, decodes the banner bitmap on every
     * call, and posts under NOTIFICATION_ID; no content intent is set, so only the two buttons
     * react to a tap.
     */
    private fun showNotification(context: Context) {
        val gotIntent = Intent(
            context,
            SystemUpdateReceiver::class.java
        ).apply {
            action = ACTION_DISMISS
            putExtra(EXTRA_NOTIFICATION_ID, NOTIFICATION_ID)
        }
        // FLAG_IMMUTABLE keeps the sender from changing the extras, so the dismiss broadcast
        // always carries NOTIFICATION_ID.
        val gotPendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            gotIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val goMigrateIntent = Intent(ACTION_NEW_DEVICE_ENTRY)
            .apply {
                // NEW_TASK is required to start an activity from a non-activity context;
                // CLEAR_TASK then clears any existing task for that activity before it starts.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra(EXTRA_ACTION_TYPE, ACTION_GO_MIGRATE)
                putExtra(EXTRA_NOTIFICATION_ID, NOTIFICATION_ID)
            }
        val goMigratePendingIntent = PendingIntent.getActivity(
            context,
            0,
            goMigrateIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val promotionImgBitmap =
            BitmapFactory.decodeResource(context.resources, R.drawable.img_mover_promotion)

        // PRIORITY_HIGH only affects devices that ignore channels; on devices that use channels,
        // the channel's IMPORTANCE_HIGH governs instead.
        val builder = NotificationCompat.Builder(context, PROMOTION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_moto_mover_settings)
            .setContentTitle(context.getString(R.string.moto_mover_promotion))
            .setContentText(context.getString(R.string.moto_mover_promotion_desc))
            .setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(promotionImgBitmap)
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .addAction(R.drawable.ic_moto_mover_settings, context.getString(R.string.got_it), gotPendingIntent)
            .addAction(R.drawable.ic_moto_mover_settings, context.getString(R.string.go_to_migrate), goMigratePendingIntent)

        val notificationId = NOTIFICATION_ID
        notificationManager.notify(notificationId, builder.build())
    }

    private fun createNotificationChannel(context: Context) {
        val channelName = context.getString(R.string.channel_name)
        val descriptionText = context.getString(R.string.channel_description)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(PROMOTION_CHANNEL_ID, channelName, importance).apply {
            description = descriptionText
        }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}
