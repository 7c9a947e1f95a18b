/*
 * Shows a list of apps that failed to migrate, one row each, and sends install taps back to the
 * caller. Each row fills its title, icon and summary in one of two ways. Installed packages are
 * read from the package manager. Received APK files are read on an IO coroutine, and the results
 * are posted back to the main thread. The adapter runs as its own MainScope, so these jobs belong
 * to it. submitData sets the row order, and updateUI swaps in changed rows by fileName and redraws
 * them.
 */
package com.motorola.cn.migrate.newdevice.report

import android.content.pm.PackageInfo
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.brcore.BaseApkRepository
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.FailedApkItemBinding
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.ErrorType
import com.motorola.cn.migrate.universal.room.FailedApkAndData
import com.motorola.cn.migrate.universal.room.FailedApkPOJO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FailedApkAdapter(private val listener: OnInstallClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope by MainScope() {
    /**
     * Rows in display order. submitData refills this list without any notify call.
     */
    private val dataList = ArrayList<FailedApkAndData>()

    companion object {
        const val TAG = "FailedApkAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ApkVH(
            FailedApkItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        );
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ApkVH, whatever the viewType.
        val apkInfo = holder as ApkVH
        apkInfo.onBind(dataList[position])
    }

    inner class ApkVH(val itemBinding: FailedApkItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        val stateMgr = InstallStateMgr(
            itemBinding.btnWaiting,
            itemBinding.btnInstall,
            itemBinding.icApkInstalling,
            itemBinding.icApkSuccess
        )
        /**
         * Holds the async load started for the item bound most recently, so that a later bind can
         * cancel it.
         */
        private var loadJob: Job? = null

        fun onBind(apkPojo: FailedApkAndData) {
            // A recycled holder can be rebound before its earlier job finishes. Cancelling stops
            // that job from writing the earlier item's title or icon into this row.
            loadJob?.cancel()
            val res = itemView.context.resources
            var summary: String? = null
            // fileName serves as the package name in both branches, and it is the fallback title.
            var title = apkPojo.fileName
            val pm = itemView.context.packageManager

            stateMgr.show(apkPojo.errorType)

            val start = System.currentTimeMillis()
            // Any exception here, such as an unknown package or a null applicationInfo hitting !!,
            // leads to the placeholder icon and an unknown version.
            if (apkPojo.isApplied) {
                var pi: PackageInfo? = null
                try {
                    pi = pm
                        .getPackageInfo(
                            apkPojo.fileName,
                            131072
                        )
                    val ai = pi.applicationInfo!!
                    title = ai.loadLabel(pm).toString()
                    // For example, a label "Maps" becomes "Maps(" plus the data string plus ")".
                    if (apkPojo.category == FileCategory.APP_DATA) {
                        title = title + "(" + res.getString(R.string.data) + ")"
                    }
                    itemBinding.apkIcon.setImageDrawable(ai.loadIcon(pm))
                    summary = res.getString(R.string.apk_version, pi.versionName)
                } catch (e: Exception) {
                    itemBinding.apkIcon.setImageResource(R.drawable.ic_apk_ph)
                    summary = res.getString(
                        R.string.apk_version,
                        res.getString(R.string.unknown)
                    )
                    DMLog.e(TAG, "PkgInfo failed : " + e.message)
                }
                itemBinding.apkTitle.text = title
                itemBinding.apkSummary.text = summary
            } else {
                val apkFile = BaseApkRepository.getApkFileByPkgName(itemView.context, apkPojo.fileName)

                // This early return skips the async load and sets no install listener for the row.
                if (!apkFile.exists()) {
                    summary = res.getString(R.string.file_not_received)
                    itemBinding.apkIcon.setImageResource(R.drawable.ic_apk_ph)
                    itemBinding.apkTitle.text = title
                    itemBinding.apkSummary.text = summary
                    stateMgr.show(ErrorType.FILE_NOT_FOUND.value)
                    return
                }

                loadJob = launch(Dispatchers.IO) {
                    val size = apkFile.length()
                    summary =
                        res.getString(R.string.apk_size, CommonUtils.sizeToReadableText(size))
                    withContext(Dispatchers.Main) {
                        // The title is blanked while the label loads, so a recycled row does not
                        // keep showing a stale name.
                        itemBinding.apkTitle.text = ""
                        itemBinding.apkSummary.text = summary
                    }

                    val packageInfo = pm.getPackageArchiveInfo(
                        apkFile.absolutePath,
                        131072
                    )
                    // With no archive info, the title stays as fileName.
                    if (packageInfo == null) {
                        withContext(Dispatchers.Main) {
                            itemBinding.apkIcon.setImageResource(R.drawable.ic_apk_ph)
                        }
                    } else {
                        // Point the archive's app info at the file so its icon and label can be loaded
                        packageInfo.applicationInfo!!.sourceDir = apkFile.path
                        packageInfo.applicationInfo!!.publicSourceDir = apkFile.path
                        val icon = packageInfo.applicationInfo!!.loadIcon(pm)
                        val size = res.getDimensionPixelSize(com.motorola.cn.migrate.universal.R.dimen.apk_icon_size)
                        val bitmap = icon.toBitmap(size, size)
                        withContext(Dispatchers.Main) {
                            itemBinding.apkIcon.setImageBitmap(bitmap)
                        }
                        title = packageInfo.applicationInfo!!.loadLabel(pm).toString()
                    }
                    withContext(Dispatchers.Main) {
                        // A blank label also falls back to fileName.
                        itemBinding.apkTitle.text = title.ifBlank { apkPojo.fileName }
                    }

                    // Only rows that were not handled, or whose apply failed, get a click handler.
                    if (apkPojo.errorType == ErrorType.NOT_HANDLED.value ||
                        apkPojo.errorType == ErrorType.APPLY_FAILED.value) {
                        itemBinding.btnInstall.setOnClickListener {
                            stateMgr.show(ErrorType.WAITING.value)
                            // The shared row object is changed in place, so rebinding it shows
                            // WAITING. The POJO built next therefore carries WAITING too.
                            apkPojo.errorType = ErrorType.WAITING.value
                            listener.onInstallClick(
                                FailedApkPOJO(
                                    apkPojo.id, apkPojo.fileName, apkPojo.isTransferred,
                                    apkPojo.errorType, apkPojo.isApplied
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Stable split, with order kept inside each group. For example, [A untransferred, B
     * transferred, C untransferred] becomes [B, A, C].
     */
    fun submitData(data: List<FailedApkAndData>) {
        // Sort transferred ones to front
        dataList.clear()
        val transfered = data.filter { it.isTransferred }
        val notTransfered = data.filterNot { it.isTransferred }
        dataList.addAll(transfered)
        dataList.addAll(notTransfered)
    }

    /**
     * Every row whose fileName matches is replaced and redrawn. The category is forced to APKS, so
     * a data row loses its data suffix. Assigning by index while iterating is allowed here because
     * the list size does not change.
     */
    fun updateUI(item: FailedApkPOJO) {
        dataList.forEachIndexed { i, pojo ->
            if (pojo.fileName == item.fileName) {
                dataList[i] = FailedApkAndData(
                    item.id, item.fileName, FileCategory.APKS,
                    item.isTransferred, item.errorType, item.isApplied
                )
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Receives a row after its state has been set to WAITING.
     */
    interface OnInstallClickListener {
        fun onInstallClick(apkInfo: FailedApkPOJO)
    }
}
