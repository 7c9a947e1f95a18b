/*
 * Lists apps loaded by CableAppSelectVM in a grid behind a spinning loading overlay, lets the user
 * check which to install, then opens CableRestoreActivity with or without that selection. onCreate
 * reads the chosen data types and calls initView. initView adds two header rows, shows the
 * overlay, wires the adapter, observes appsLiveData and only then calls initAppList. initView
 * reads footerBinding, so initFooterView must have run before it or the lateinit read throws.
 * Error events reach onError only while the screen is resumed.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.CableSelectAppFooterBinding
import com.motorola.cn.migrate.newdevice.databinding.ListContainerBinding
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.CableErrEvent
import com.motorola.cn.migrate.universal.models.FileCategory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 选择待安装的应用列表
 */
class CableAppSelectActivity : IosErrorHandlingActivity() {
    companion object {
        /**
         * Span count of the app grid, passed to GridLayoutManager.
         */
        const val APP_GRID_COLUMN = 4
        /**
         * Intent key under which gotoRestore puts the selected download list.
         */
        const val EXTRA_INSTALL_APP_LIST = "extra_install_app_list"
        const val TAG = "CableAppSelectActivity"
    }

    private val viewModel: CableAppSelectVM by viewModels()
    /**
     * Backing list handed to CableApkAdapter; its size tells the observer how many rows are
     * already shown.
     */
    private val appList = arrayListOf<IosAppItem>()
    // The first two entries are header items; install is enabled only when a real app is checked
    private val checkChangeCallback = {
        footerBinding.installSelectApp.isEnabled = appList.size > 2 && appList.subList(2, appList.size)
            .any { it.isChecked }
    }

    /**
     * Passed unchanged from the incoming intent to CableRestoreActivity; it stays empty when the
     * extra is absent.
     */
    private var selectCategory = ""

    private lateinit var binding: ListContainerBinding

    internal lateinit var footerBinding: CableSelectAppFooterBinding

    /**
     * The overlay views and animator are created lazily on first show and then reused.
     */
    private var loadingOverlay: View? = null
    private var spinnerImage: ImageView? = null
    private var loadingMsg: TextView? = null
    private var spinnerAnimator: ObjectAnimator? = null

    /**
     * Inflated with attachToRoot false and then added to the content root, so it sits above the
     * screen's own layout; the null guard keeps a second call from stacking another overlay.
     */
    private fun attachLoadingOverlayIfNeeded() {
        if (loadingOverlay != null) return
        val root = findViewById<ViewGroup>(android.R.id.content)
        val view = layoutInflater.inflate(
            R.layout.view_loading_overlay, root, false
        )

        root.addView(view)
        loadingOverlay = view
        spinnerImage = view.findViewById(R.id.ivSpinner)
        loadingMsg = view.findViewById(R.id.tvMessage)

    }

    /**
     * Serves both the query spinner and the no-app message; the animator is built once and started
     * only when not already running, so repeated calls don't restart the rotation.
     */
    internal fun showLoadingOverlay(text: String = getString(R.string.querying_app_info)) {
        attachLoadingOverlayIfNeeded()
        loadingMsg?.text = text
        loadingOverlay?.visibility = View.VISIBLE

        if (spinnerAnimator == null) {
            spinnerAnimator =
                ObjectAnimator.ofFloat(spinnerImage, View.ROTATION, 0f, 360f).apply {
                    // One full turn takes 900 ms, repeated without end.
                    duration = 900L
                    repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator()
                }
        }
        if (spinnerAnimator?.isStarted != true) spinnerAnimator?.start()
    }

    internal fun hideLoadingOverlay() {
        // Cancel keeps the animator, so the next showLoadingOverlay can start it again.
        spinnerAnimator?.cancel()
        loadingOverlay?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        selectCategory = intent.getStringExtra("ios_selected_types")?:""
        initView()
    }

    /**
     * Delivered on the main thread; registration in onResume and unregistration in onPause limit
     * delivery to the resumed screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrEvent(evt: CableErrEvent) {
        DMLog.d(TAG, "EventBus from: ${evt.source}")
        onError(evt.errCode)
    }

    override fun releaseRes() {
        DMLog.d(TAG, "Release...")
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        // Placeholder header rows; checkChangeCallback looks past them when deciding whether
        // install is enabled.
        appList.add(IosAppItem(getString(R.string.unknown), R.drawable.ic_placeholder,FileCategory.UNKNOWN))
        appList.add(IosAppItem(getString(R.string.deselect_all), R.drawable.ic_placeholder,FileCategory.UNKNOWN))

        showLoadingOverlay(getString(R.string.querying_app_info))

        footerBinding.installSelectApp.isEnabled = false
        val grid = GridLayoutManager(this, APP_GRID_COLUMN)
        val listAdapter = CableApkAdapter(appList, checkChangeCallback)
        listAdapter.setSpanCount(grid)
        binding.chooseList.layoutManager = grid
        binding.chooseList.adapter = listAdapter
        var initInd = false
        // An empty first emission, the view model's starting value, is skipped via initInd so the
        // overlay stays up until a real query result arrives; later emissions either show the
        // "no app" message or hide the overlay.
        viewModel.appsLiveData.observe(this) {
            // Shadows the field; a null emission is handled as an empty list.
            val appList = it ?: emptyList()
            // Each emission holds the view model's whole list, also when a recreated screen
            // observes again, so only the rows not shown yet (after the two headers) are added.
            listAdapter.addData(appList.drop(this.appList.size - 2))
            runOnUiThread {
                if (!initInd && appList.isEmpty()) {
                    initInd = true
                } else if (appList.isEmpty()) {
                    // The overlay is reused to show the empty result, so the user can't reach the
                    // grid.
                    showLoadingOverlay(getString(R.string.no_app_to_migrate))
                    footerBinding.installSelectApp.isEnabled = false
                } else {
                    hideLoadingOverlay()
                    footerBinding.installSelectApp.isEnabled = true
                }
            }
        }
        // Runs after the observer is attached, so the first result is not missed.
        viewModel.initAppList()
    }

    private fun gotoRestore(isInstallApp: Boolean) {
        val intent = Intent(this, CableRestoreActivity::class.java)
        intent.putExtra("ios_selected_types", selectCategory)
        intent.putExtra("ios_source_type", 1)
        if (isInstallApp) {
            // getDownloadList receives the whole list, header rows included.
            intent.putExtra(EXTRA_INSTALL_APP_LIST, viewModel.getDownloadList(appList))
        }
        startActivity(intent)
        // Finishing removes this screen from the back stack.
        this.finish()
    }

    override fun initFooterView(): View {
        footerBinding = CableSelectAppFooterBinding.inflate(layoutInflater)
        footerBinding.installSelectApp.setOnClickListener {
            gotoRestore(true)
        }
        footerBinding.skipInstall.setOnClickListener {
            gotoRestore(false)
            // Only skipping stops the app query; choosing install leaves it running.
            viewModel.stopAppQuerying()
        }
        return footerBinding.root
    }


    /**
     * Title shown by the base activity.
     */
    override fun getActivityTitle() = getString(R.string.cable_choose_app)

}
