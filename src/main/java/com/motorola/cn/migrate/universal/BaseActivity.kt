package com.motorola.cn.migrate.universal

import android.os.Bundle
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
}
