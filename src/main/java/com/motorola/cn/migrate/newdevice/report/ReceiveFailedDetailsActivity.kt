/*
 * Shows the items of one received transfer that failed in a single category, using the transfer id
 * and category taken from the intent. onCreate opens that transfer's database, builds the report
 * view model and chooses a list adapter for media, apps or settings. For apps it creates an APK
 * repository and starts installing the waiting APKs one at a time. Each install callback writes
 * the new state to the database and the adapter, then starts the next install, while a tap on a
 * row asks for a single install of that APK.
 */
package com.motorola.cn.migrate.newdevice.report

import android.app.Application
import android.content.pm.PackageInstaller
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.brcore.BaseApkRepository
import com.motorola.cn.migrate.universal.CollapsingToolbarActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.FailedApkAndData
import com.motorola.cn.migrate.universal.room.FailedApkPOJO
import com.motorola.cn.migrate.universal.room.TransferListDB
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 展示传输失败项的详情页面
 * 传入参数：
 *     [TRANS_ID]：传输 ID，传输 ID 可以唯一确定一组传输列表信息
 *     [CATEGORY]：类别 ID，类别 ID 唯一确定一组传输类别信息
 */
class ReceiveFailedDetailsActivity : CollapsingToolbarActivity(), CoroutineScope by MainScope(),
    FailedApkAdapter.OnInstallClickListener {

    companion object {
        /**
         * Set as the activity result only when the APK category is shown.
         */
        const val RESULT_APK = 1000
        const val TRANS_ID = "extra_trans_id"
        const val CATEGORY = "extra_category"
    }

    /**
     * Created in onCreate from a factory bound to this transfer's item DAO, so all queries see
     * only this transfer's rows.
     */
    lateinit var reportVM: ReceivingReportVm
    /**
     * Non-null only for the APK category, so the install helpers and onDestroy do nothing for the
     * other categories.
     */
    private var baseApkRepo: BaseApkRepository? = null
    private var category: String? = null
    private var apkListAdapter: FailedApkAdapter? = null
    /**
     * Gives the title string for each category, where the iOS image and video categories share the
     * titles of the plain ones; getActivityTitle uses it.
     */
    private val categoryNameMap = hashMapOf(
        FileCategory.IMAGE.name to R.string.category_image,
        FileCategory.VIDEO.name to R.string.category_video,
        FileCategory.IOS_IMAGE.name to R.string.category_image,
        FileCategory.IOS_VIDEO.name to R.string.category_video,
        FileCategory.AUDIO.name to R.string.category_audio,
        FileCategory.APKS.name to R.string.category_apps_alt,
        FileCategory.SETTINGS.name to R.string.category_sys_settings,
    )

    /**
     * Placeholder icons for the media categories only, where the iOS entries reuse the image and
     * video icons.
     */
    private val mediaIconMap = hashMapOf(
        FileCategory.IMAGE.name to R.drawable.ic_image_ph,
        FileCategory.VIDEO.name to R.drawable.ic_video_ph,
        FileCategory.IOS_IMAGE.name to R.drawable.ic_image_ph,
        FileCategory.IOS_VIDEO.name to R.drawable.ic_video_ph,
        FileCategory.AUDIO.name to R.drawable.ic_music_ph,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // The category is stored before super.onCreate runs, and onCreate stops here when the
        // extra is missing.
        category = intent.getStringExtra(CATEGORY) ?: return

        super.onCreate(savedInstanceState)

        val transId = intent?.getStringExtra(TRANS_ID) ?: return

        val app: Application = application

        // Each transfer id opens its own database.
        val dao = TransferListDB.getDatabase(this, transId).itemDao()
        val vmFactory = ReceivingVmFactory(app, dao, transId)
        reportVM = ViewModelProvider(this, vmFactory)[ReceivingReportVm::class.java]

        val rv = findViewById<RecyclerView>(com.motorola.cn.migrate.newdevice.R.id.scroll_content)
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        lifecycleScope.launch {
            // A local copy is taken so the when below reads one fixed value.
            val category = category
            when (category) {
                FileCategory.IMAGE.name,
                FileCategory.VIDEO.name,
                FileCategory.IOS_IMAGE.name,
                FileCategory.IOS_VIDEO.name,
                FileCategory.AUDIO.name
                -> {
                    val iconRes = mediaIconMap[category]
                    val failedMediaAdapter = FailedMediaAdapter(iconRes)
                    // This branch is reached only when category matched a non-null name, so the
                    // non-null assertion holds.
                    val failedMediaReport = reportVM.getFailedMediaReport(category!!)
                    failedMediaAdapter.submitData(failedMediaReport)
                    rv.adapter = failedMediaAdapter
                }
                FileCategory.APKS.name -> {
                    // The install callback is registered before any install is arranged, so no
                    // status report is lost.
                    baseApkRepo = BaseApkRepository(app)
                    baseApkRepo!!.setInstallCallback(apkInstallCallback)
                    val failedApkReport = reportVM.getFailedApkReport()

                    // This list merges failed APKs and failed data rows, and the merged list is
                    // submitted to the adapter below.
                    val failedApkList = arrayListOf<FailedApkAndData>()
                    failedApkList.addAll(failedApkReport)
                    val failedDataReport = reportVM.getFailedDataReport()
                    // Failed APK rows come first, and failed data rows follow them in the same
                    // list.
                    failedApkList.addAll(failedDataReport)

                    apkListAdapter = FailedApkAdapter(this@ReceiveFailedDetailsActivity)
                    apkListAdapter!!.submitData(failedApkList)
                    rv.adapter = apkListAdapter
                    // Starts the install chain with the first waiting APK, and each later callback
                    // moves it on.
                    triggerNextSingleInstall()
                    setResult(RESULT_APK)
                }
                FileCategory.SETTINGS.name -> {
                    val failedSyncAdapter = FailedSettingsAdapter()
                    val failedSettingsReport = reportVM.getFailedSettingsReport()
                    failedSyncAdapter.submitData(failedSettingsReport)
                    rv.adapter = failedSyncAdapter
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the install broadcast only when the APK branch created the repository.
        baseApkRepo?.unregisterApkInstallBroadcast()
    }

    override fun getActivityTitle(): String {
        val stringRes = categoryNameMap[category]
        // Returns an empty title when category is null or has no entry in the map.
        return stringRes?.let { getString(it) } ?: ""
    }

    override fun getScrollType(): CollapsingToolbarActivity.ScrollType {
        return CollapsingToolbarActivity.ScrollType.LIST
    }

    override fun onInstallClick(apkInfo: FailedApkPOJO) {
        // Runs on MainScope, and the state is written before the install is arranged, so the row
        // is updated before any install callback arrives.
        launch {
            reportVM.updateApkState(apkInfo)
            DMLog.e("CollapsingToolbarActivity", "OnClick : $apkInfo")
            baseApkRepo?.arrangeSingleInstall(false, apkInfo)
        }
    }

    /**
     * Takes only the first waiting APK, so the success and failure callbacks, which call this
     * again, install the list one APK at a time. It stops when no APK is waiting or when there is
     * no repository.
     */
    suspend fun triggerNextSingleInstall() {
        val waitingApks = reportVM.getWaitingApks()
        if (waitingApks.isEmpty() || baseApkRepo == null) {
            return
        }
        baseApkRepo?.arrangeSingleInstall(true, waitingApks[0])
    }

    /**
     * Handles only the installing, success and failure codes, and any other status code is
     * ignored. In all three cases the third argument is true, and the last one is true only on
     * success.
     */
    private val apkInstallCallback: (String, Int) -> Unit = { pkg, statusCode ->
        launch {
            when (statusCode) {
                // installing
                BaseApkRepository.STATUS_INSTALLING -> {
                    DMLog.w("CollapsingToolbarActivity", "install STATUS_INSTALLING : $pkg")
                    // Looks up the stored row by package name so the new state keeps the same id.
                    val apkInfo = reportVM.queryApkRow(pkg)

                    val newApkInfo = FailedApkPOJO(apkInfo.id,
                        pkg,
                        true, ErrorType.INSTALLING.value,
                        false)

                    reportVM.updateApkState(newApkInfo)
                    apkListAdapter?.updateUI(newApkInfo)
                }
                PackageInstaller.STATUS_SUCCESS -> {
                    DMLog.w("CollapsingToolbarActivity", "install STATUS_SUCCESS : $pkg")
                    val apkFile = BaseApkRepository.getApkFileByPkgName(application, pkg)
                    val dir = apkFile.parentFile
                    // On success the directory that holds the received APK file is deleted.
                    CommonUtils.deleteDir(dir!!)
                    val apkInfo = reportVM.queryApkRow(pkg)
                    val newApkInfo = FailedApkPOJO(apkInfo.id,
                        pkg,
                        true, ErrorType.SUCCESS.value,
                        true
                        )
                    reportVM.updateApkState(newApkInfo)
                    apkListAdapter?.updateUI(newApkInfo)
                    // Only success and failure move the chain on, while an installing report only
                    // updates the row.
                    triggerNextSingleInstall()
                }
                PackageInstaller.STATUS_FAILURE -> {
                    DMLog.w("CollapsingToolbarActivity", "install STATUS_FAILURE : $pkg")
                    val apkInfo = reportVM.queryApkRow(pkg)
                    val newApkInfo = FailedApkPOJO(apkInfo.id,
                        pkg,
                        true, ErrorType.APPLY_FAILED.value,
                        false)
                    reportVM.updateApkState(newApkInfo)

                    apkListAdapter?.updateUI(newApkInfo)
                    // A failed install still starts the next waiting APK, so one failure does not
                    // stop the rest.
                    triggerNextSingleInstall()
                }
            }
        }
    }
}
