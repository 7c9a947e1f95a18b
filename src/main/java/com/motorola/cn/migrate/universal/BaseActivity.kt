package com.motorola.cn.migrate.universal

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.ActivityCompat

/**
 * Base of the app's screens: the collapsing-toolbar frame with the screen's title, kept in
 * [UniversalApp.activityStack] while it lives.
 */
abstract class BaseActivity : CollapsingToolbarBaseActivity() {

  abstract fun getActivityTitle(): String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    UniversalApp.INSTANCE.activityStack.add(this)
    title = getActivityTitle()
    updateTitle(getActivityTitle())
  }

  override fun onDestroy() {
    UniversalApp.INSTANCE.activityStack.remove(this)
    super.onDestroy()
  }

  protected fun requestPerm(perms: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this, perms, requestCode)
  }

  /**
   * Binds the screen to one of the app's services, creating it if needed; the tag is the intent's
   * action and names the caller in the log.
   */
  protected fun bindToService(targetService: Class<out Service>, tag: String, callback: (IBinder) -> Unit) {
    val intent = Intent(UniversalApp.INSTANCE, targetService)
    intent.action = tag
    bindService(intent, object : ServiceConnection {
      override fun onServiceConnected(name: ComponentName, service: IBinder) {
        callback(service)
      }

      override fun onServiceDisconnected(name: ComponentName) {
        DMLog.d(tag, "${targetService.simpleName} disconnected...")
      }
    }, Context.BIND_AUTO_CREATE)
  }
}
