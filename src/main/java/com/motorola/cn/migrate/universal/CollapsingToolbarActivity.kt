/*
 * Abstract base activity that builds its own collapsing-toolbar screen in onCreate, choosing a
 * recycler or nested-scroll layout from getScrollType. It then wires the toolbar, the hover header
 * container, an optional footer from initFooterView and the title from getActivityTitle.
 * Subclasses cannot call setContentView, because both overloads shown throw; only onCreate reaches
 * the real one through super. A footer is pinned to the bottom of the coordinator, and after its
 * first layout its height becomes the bottom padding of scroll_content. bindToService binds a
 * service and hands its binder to a caller callback.
 */
package com.motorola.cn.migrate.universal

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.appbar.CollapsingToolbarLayout

abstract class CollapsingToolbarActivity : AppCompatActivity() {
  companion object {
    const val TAG = "CollapsingToolbarActivity"
  }

  abstract fun getActivityTitle(): String

  private var footerView: View? = null

  /**
   * LIST selects the recycler-view layout and NEST the nested-scroll layout; getScrollType returns
   * NEST unless overridden.
   */
  enum class ScrollType {
    LIST,
    NEST,
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val scrollType = getScrollType()

    when (scrollType) {
      // super.setContentView is needed here because this class's own overrides throw.
      ScrollType.LIST -> super.setContentView(R.layout.collapsing_layout_for_recycler_view)
      ScrollType.NEST -> super.setContentView(R.layout.collapsing_layout_for_nested_view)
    }

    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    setSupportActionBar(findViewById(R.id.toolbar))
    // hoverHeaderContainer is lateinit, so reading it before this assignment throws
    // UninitializedPropertyAccessException.
    hoverHeaderContainer = findViewById(R.id.toolbar_hover_container)
    // The footer is added only after the layout is set, because addFooterView looks up the
    // coordinator view in it.
    addFooterView(initFooterView())
    initTitle()

    val rootView = findViewById<ViewGroup>(R.id.scroll_content)
    // System-bar insets become left, bottom and right margins of scroll_content, while the top
    // inset is not applied; returning CONSUMED stops the insets from reaching child views.
    ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, windowInsets ->
      val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
      val params = v.layoutParams as ViewGroup.MarginLayoutParams

      params.apply {
        leftMargin = insets.left
        bottomMargin = insets.bottom
        rightMargin = insets.right
      }
      v.layoutParams = params

      WindowInsetsCompat.CONSUMED
    }
  }

  open fun getScrollType(): ScrollType {
    return ScrollType.NEST
  }

  /**
   * Set in onCreate from toolbar_hover_container; subclasses may read it only after super.onCreate
   * returns.
   */
  protected lateinit var hoverHeaderContainer: ViewGroup

  open fun initFooterView(): View? {
    // Implement optional footer
    return null
  }

  /**
   * Both overloads reject direct use, so any content must be placed some other way than
   * setContentView.
   */
  override fun setContentView(view: View?) {
    throw RuntimeException("CollapsingToolbarActivity : Do not setContentView directly")
  }

  override fun setContentView(layoutResID: Int) {
    throw RuntimeException("CollapsingToolbarActivity : Do not setContentView directly")
  }

  protected fun addScrollContent(content: View) {
    getScrollType()
    val scrollType = ScrollType.NEST
  }

  protected fun bindToService(
      targetService: Class<out Service>,
      callerName: String,
      callback: (IBinder) -> Unit
  ) {
    // The intent targets the service through UniversalApp.INSTANCE, and its action carries
    // callerName, which also tags the disconnect log.
    val intent = Intent(UniversalApp.INSTANCE, targetService)
    intent.action = callerName
    bindService(
        intent,
        object : ServiceConnection {
          override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is passed to the callback on each connection, including a reconnect after
            // a disconnect.
            callback(service)
          }

          override fun onServiceDisconnected(name: ComponentName) {
            DMLog.d(callerName, "${targetService.simpleName} disconnected...")
          }
        },
        Context.BIND_AUTO_CREATE)
  }

  private fun initTitle() {
    title = getActivityTitle()
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  protected fun updateTitle(titleText: String) {
    // The title goes to the CollapsingToolbarLayout rather than the activity title; if the layout
    // has no collapsing_toolbar, the safe call does nothing.
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)?.title = titleText
  }

  protected fun addFooterView(view: View?) {
    if (view != null) {
      // Create the LayoutParams for the view
      val params =
          CoordinatorLayout.LayoutParams(
              CoordinatorLayout.LayoutParams.MATCH_PARENT,
              CoordinatorLayout.LayoutParams.WRAP_CONTENT)
      // Set the gravity to bottom
      params.gravity = Gravity.BOTTOM
      // The empty listener consumes clicks on the footer, so they do not fall through to content
      // beneath it.
      view.setOnClickListener {}
      footerView = view
      // Add the view to the coordinator layout
      findViewById<CoordinatorLayout>(R.id.coordinator)?.addView(
          view,
          params,
      )
      // A one-shot listener removes itself first and then pads the content by the footer's
      // measured height; for example, a 160 px footer gives scroll_content a bottom padding of
      // 160. Later size changes are not tracked.
      view.viewTreeObserver.addOnGlobalLayoutListener(
          object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
              view.viewTreeObserver.removeOnGlobalLayoutListener(this)
              updateMainContentPaddingBottom(view.height)
            }
          })
    }
  }

  protected fun showFooter(show: Boolean) {
    // GONE hides the footer without changing the bottom padding set earlier.
    footerView?.visibility = (if (show) View.VISIBLE else View.GONE)
  }

  protected fun updateMainContentPaddingBottom(footerHeight: Int) {
    findViewById<ViewGroup>(R.id.scroll_content)?.apply {
      // The left, top and right padding are kept and only the bottom is replaced.
      setPadding(paddingLeft, paddingTop, paddingRight, footerHeight)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        // The action bar home arrow behaves the same as the back button.
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
}
