/*
 * Open base activity that hosts a subclass's content inside a collapsing-toolbar layout inflated
 * through view binding. onCreate sets the binding root as the window content, installs the
 * toolbar, exposes the hover container and adds any footer from initFooterView. It also applies
 * system-bar insets as margins on scrollContent. The setContentView overloads are redirected so a
 * subclass view replaces the children of mainContent instead of the window content.
 */
package com.motorola.cn.migrate.universal

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.motorola.cn.migrate.universal.databinding.ActivityCollapsingToolbarBinding

open class CollapsingToolbarBaseActivity : AppCompatActivity() {
  /**
   * The binding is inflated lazily on first access, which happens in onCreate once layoutInflater
   * is usable.
   */
  protected val collapsingBinding: ActivityCollapsingToolbarBinding by lazy {
    ActivityCollapsingToolbarBinding.inflate(layoutInflater)
  }

  open fun initFooterView(): View? {
    // Implement optional footer
    return null
  }

  private var footerView: View? = null
  /**
   * It is assigned in onCreate, so reading it before super.onCreate throws.
   */
  lateinit var toolbarHoverContainer: ViewGroup

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This calls super directly; the overrides below would otherwise try to put the root inside
    // its own mainContent.
    super.setContentView(collapsingBinding.root)

    setSupportActionBar(collapsingBinding.toolbar)
    toolbarHoverContainer = collapsingBinding.toolbarHoverContainer

    addFooterView(initFooterView())

    // The top inset is ignored, and CONSUMED keeps the insets from propagating to children.
    ViewCompat.setOnApplyWindowInsetsListener(collapsingBinding.scrollContent) { v, windowInsets ->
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

  override fun setContentView(layoutResID: Int) {
    // Inflating with a null parent discards the root layout params from the XML, and the view then
    // goes through setContentView(View). Super is used only if inflation yields null.
    layoutInflater.inflate(layoutResID, null, false)?.let { setContentView(it) }
        ?: super.setContentView(layoutResID)
  }

  /**
   * A null view is ignored and the current content is kept; otherwise the previous content is
   * removed first, so only one child remains.
   */
  override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
    view?.let {
      collapsingBinding.mainContent.removeAllViews()
      collapsingBinding.mainContent.addView(it, params)
    }
  }

  override fun setContentView(view: View?) {
    view?.let {
      collapsingBinding.mainContent.removeAllViews()
      collapsingBinding.mainContent.addView(it)
    }
  }

  protected fun updateTitle(titleRes: Int) {
    updateTitle(getString(titleRes))
  }

  protected fun updateTitle(titleText: String) {
    collapsingBinding.collapsingToolbar.title = titleText
  }

  fun addFooterView(view: View?) {
    view?.let {
      val params =
          CoordinatorLayout.LayoutParams(
              CoordinatorLayout.LayoutParams.MATCH_PARENT,
              CoordinatorLayout.LayoutParams.WRAP_CONTENT)

      params.gravity = Gravity.BOTTOM
      it.setOnClickListener {} // Prevent click
      footerView = it

      collapsingBinding.coordinator.addView(it, params)

      // The one-shot listener pads scrollContent by the footer height after the first layout, for
      // example 120 px of bottom padding for a 120 px footer.
      it.viewTreeObserver.addOnGlobalLayoutListener(
          object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
              it.viewTreeObserver.removeOnGlobalLayoutListener(this)
              updateContentPaddingForFooter(it.height)
            }
          })
    }
  }

  fun removeFooterView() {
    // The footer is detached and forgotten, but the bottom padding added for it stays in place.
    footerView?.let { collapsingBinding.coordinator.removeView(it) }
    footerView = null
  }

  protected fun toggleFooterVisibility(show: Boolean) {
    // This does nothing when no footer has been added.
    footerView?.visibility = if (show) View.VISIBLE else View.GONE
  }

  protected fun updateContentPaddingForFooter(footerHeight: Int) {
    collapsingBinding.scrollContent.apply {
      setPadding(paddingLeft, paddingTop, paddingRight, footerHeight)
    }
  }
}
