/*
 * Activity with no UI that handles an incoming intent, then hands off to the package's launch
 * activity and finishes. The remove-icon action is checked first and returns early, without
 * logging or launching. Every other intent records a check-in value or cancels a notification
 * before the launch intent starts. If the package has no launch intent, nothing is started.
 */
package com.motorola.cn.devicemigration

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.checkin.CheckInWrapper

class DelegateActivity : Activity() {

    companion object {
        const val TAG = "DelegateActivity"
        /**
         * Any caller sending this action reaches the disable path below.
         */
        const val ACTION_REMOVE_ICON: String = "com.motorola.cn.action.REMOVE_ICON"
        const val CAT_LAUNCHER: String = Intent.CATEGORY_LAUNCHER
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This path finishes without starting the launch activity.
        if (intent.action == ACTION_REMOVE_ICON) {
            // To remove entrance of this app (only for systemApp)
            if (SystemUtils.isSystemAPK(this)) {
                // The component is named by a class-name string, so a rename of that activity
                // would leave the string pointing at nothing.
                val componentName = ComponentName(
                    packageName, "com.motorola.cn.devicemigration.common.MainActivity"
                )
                // DONT_KILL_APP disables the component without killing the app's process.
                packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            } else {
                // Outside a system install, the launcher entry stays enabled and only a toast is
                // shown.
                Toast.makeText(this, R.string.remove_icon_not_allowed, Toast.LENGTH_SHORT).show()
            }
            finish()
            return
        }
        when (intent.action) {
            Intent.ACTION_MAIN -> {
                // categories can be null; the == true check treats null as false, so ACTION_MAIN
                // with no categories logs "LnchS".
                if (intent.categories?.contains(CAT_LAUNCHER) == true) {
                    CheckInWrapper.logInt(this, "LnchL", 1)
                } else {
                    CheckInWrapper.logInt(this, "LnchS", 1)
                }

            }

            "com.motorola.motomover.NEW_DEVICE_ENTRY" -> {
                // Only the GO_MIGRATE type cancels a notification, and this branch logs no
                // check-in value; any other or missing type goes straight on to the launch.
                when (intent.getStringExtra("notification_action_type")) {
                    "com.motorola.moto_mover.GO_MIGRATE" -> {
                        // A missing extra falls back to 0, so cancel is then called with id 0.
                        val notificationId = intent.getIntExtra("notification_id", 0)
                        DMLog.d(TAG, "Got notification: $notificationId, dismiss it!")
                        NotificationManagerCompat.from(this).cancel(notificationId)

                    }

                }
            }
            else -> CheckInWrapper.logInt(this, "LnchS", 1)
        }

        // Null if the package has no launchable activity, for example after the icon component
        // is disabled; nothing is started then.
        val launchComponent = packageManager.getLaunchIntentForPackage(packageName)
        if (launchComponent == null) {
            finish()
            return
        }
        // NEW_TASK lets the launch activity start in its own task.
        launchComponent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(launchComponent)
        // Finishing right after the start keeps this activity out of the back stack.
        finish()
    }

}
