/*
 * Gives every screen its title, registers it in the application's activity stack between onCreate
 * and onDestroy, and offers a battery-saving mask for transfer screens. The mask is armed by
 * initBatterySavingMask and then driven by onUserInteraction. Each touch hides the mask and
 * restarts a one-minute timer on the main looper, and the timer's runnable shows it unless
 * doNotShowMask is set. The LiveData fields carry the figures the mask displays, fed from outside
 * this class or, for the percentage, by a polling coroutine.
 */
package com.motorola.cn.migrate.universal

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.motorola.cn.migrate.universal.databinding.BatterySavingLayoutBinding
import com.motorola.cn.migrate.universal.models.ProgressEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
    // Dropping the pending runnable stops the mask from being shown on a destroyed screen.
    maskHandler.removeCallbacks(showMask)
    UniversalApp.INSTANCE.activityStack.remove(this)
    super.onDestroy()
  }

  /** Transfer figures the battery-saving mask shows: total MB, percentage, written, sent and time left. */
  val totalSize = MutableLiveData(0L)
  val transferProgress = MutableLiveData("")
  val wirelessWritten = MutableLiveData("")
  val sentAmountLiteral = MutableLiveData("")
  val remainingTimeLiteral = MutableLiveData("")
  val transferComplete = MutableLiveData(false)
  val iCloudWritten = MutableLiveData("")
  val transferStart = MutableLiveData(false)
  /** Progress of an iPhone import (percent and seconds left); the mask shows its percentage. */
  val progressEvent = MutableLiveData<ProgressEvent>()
  /** Set by the "keep the screen on" box of the transfer screens: the mask then stays away. */
  var doNotShowMask = false
  /** Refreshes the mask from [progressEvent] once a [totalSize] is known; null until then. */
  var scheduleJob: Job? = null

  private var batterySavingMask: BatterySavingLayoutBinding? = null
  private val maskHandler = Handler(Looper.getMainLooper())
  /**
   * Runs on the main looper; a null binding or a set doNotShowMask leaves the mask as it is.
   */
  private val showMask = Runnable { if (!doNotShowMask) batterySavingMask?.root?.visibility = View.VISIBLE }

  /**
   * A dark mask over the transfer screen that comes up after [MASK_DELAY] ms without a touch and
   * shows the progress with [summaryRes]; a touch or the exit button hides it, and it stays away
   * once the transfer is complete.
   */
  protected fun initBatterySavingMask(summaryRes: Int) {
    val mask = BatterySavingLayoutBinding.inflate(layoutInflater)
    mask.pageTitle.text = getActivityTitle()
    mask.transferSummary.setText(summaryRes)
    mask.root.visibility = View.GONE
    // The exit button goes through onUserInteraction, so it also restarts the timer.
    mask.exitBatterySaving.setOnClickListener { onUserInteraction() }
    collapsingBinding.coordinator.addView(
        mask.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    transferProgress.observe(this) { mask.progressDigit.text = it }
    // Completion takes the same path, and there the timer is not restarted.
    transferComplete.observe(this) { if (it) onUserInteraction() }
    // Only an iPhone import posts progressEvent; the other screens give the mask its figures.
    totalSize.observe(this) {
      // Starts at most one polling job, and only when a size above 0 arrives after progressEvent
      // has a value; a size posted before any progressEvent starts nothing.
      if (it > 0 && scheduleJob == null && progressEvent.value != null) {
        scheduleJob = lifecycleScope.launch {
          // Runs until lifecycleScope is cancelled when the activity is destroyed. Every
          // BATTERY_SAVING_REFRESH ms it copies the latest percentage, for example 42.7 as 42%.
          while (true) {
            progressEvent.value?.let { event -> transferProgress.value = "${event.progress.toInt()}%" }
            delay(UniversalConst.BATTERY_SAVING_REFRESH.toLong())
          }
        }
      }
    }
    batterySavingMask = mask
    // Arms the first timer, so the mask first appears after MASK_DELAY without a touch.
    onUserInteraction()
  }

  override fun onUserInteraction() {
    super.onUserInteraction()
    // Screens that never called initBatterySavingMask skip the mask logic.
    val mask = batterySavingMask ?: return
    mask.root.visibility = View.GONE
    maskHandler.removeCallbacks(showMask)
    // Once transferComplete is true no new timer is posted, so the mask stays hidden.
    if (transferComplete.value != true) {
      maskHandler.postDelayed(showMask, MASK_DELAY)
    }
  }

  protected fun requestPerm(perms: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this, perms, requestCode)
  }

  /**
   * Binds the screen to one of the app's services, creating it if needed; the tag is the intent's
   * action and names the caller in the log.
   */
  protected fun bindToService(targetService: Class<out Service>, tag: String, callback: (IBinder) -> Unit) {
    // The intent uses the application context; callback runs on every onServiceConnected,
    // including a reconnect after a disconnect.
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

  companion object {
    /**
     * One minute: 60 × 1000 ms.
     */
    const val MASK_DELAY = 60 * 1000L
  }
}
