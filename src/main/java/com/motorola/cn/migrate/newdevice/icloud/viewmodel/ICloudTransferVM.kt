/*
 * Turns a list of category names into transfer items and runs the whole download for them. The
 * first item is a summary with no model. Each later item pairs a supported category with its own
 * service model. process() runs on the IO dispatcher: it asks every model for its count one after
 * another, checks free space, then downloads all categories in parallel. Progress goes out as item
 * indexes and a readable written size, and one outcome code is posted to processState at the end.
 * downloadList and isInProgress are shared by every method, so parseTransferList must run before
 * process, and buildTransferReport and clear only make sense once a run has ended.
 */
package com.motorola.cn.migrate.newdevice.icloud.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.icloud.ICloudServiceContext
import com.motorola.cn.migrate.newdevice.icloud.bean.ICloudTransferItem
import com.motorola.cn.migrate.newdevice.icloud.service.CalendarModelWs
import com.motorola.cn.migrate.newdevice.icloud.service.ContactModelWs
import com.motorola.cn.migrate.newdevice.icloud.service.DocumentModelWs
import com.motorola.cn.migrate.newdevice.icloud.service.ICloudCategory
import com.motorola.cn.migrate.newdevice.icloud.service.PhotoModelWs
import com.motorola.cn.migrate.newdevice.icloud.service.VideoModelWs
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.models.FileCategory

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class ICloudTransferVM(private val app: Application) : AndroidViewModel(app) {

    // 通过列表顺序可设置模块的整体下载顺序，这里实质上是确定了传输报告的顺序
    val downloadList = ArrayList<ICloudTransferItem>()
    /**
     * Stops a second run while the first coroutine is still going, such as when process is called
     * again after the screen is recreated. It is reset before the final state is posted.
     */
    private var isInProgress = false

    /**
     * Starts at PROCESS_STATE_BEGIN and is set once per run, at its end, to one of the companion
     * codes.
     */
    val processState = MutableLiveData(PROCESS_STATE_BEGIN)

    // 各模块传输状态的显示
    val itemStateChange = MutableLiveData(0)

    /**
     * Holds the readable total of every model's transferSize. It is posted from background threads
     * through updateWrittenSize.
     */
    val writtenSize = MutableLiveData("0KB")

    /**
     * Set to true on the main thread when a run starts.
     */
    val batterySavingMaskScheduler = MutableLiveData(false)

    /**
     * Returns at once if items already exist, so a repeated call keeps the current items and
     * models. The order of transferList sets the order of the items after the summary. Unsupported
     * names are logged and dropped, and a repeated name adds a second item.
     */
    fun parseTransferList(transferList: List<String>) {
        if (!downloadList.isNullOrEmpty()) {
            DMLog.i(TAG, "Configuration change.Don't interrupt process")
            return
        }

        val topName = app.getString(R.string.icloud_transfer_data_summary)
        val topIC = R.drawable.ic_placeholder
        // The summary sits at index 0 with category UNKNOWN and no model. Later loops skip it by
        // its category.
        downloadList.add(ICloudTransferItem(topName, topIC, ICloudCategory.UNKNOWN))

        transferList.forEach {
            when (it) {
                FileCategory.IOS_CONTACT.name -> {
                    val name = app.getString(R.string.category_contacts)
                    val icon = R.drawable.ic_contact
                    val category = ICloudCategory.CONTACT
                    val model = ContactModelWs(app)
                    downloadList.add(ICloudTransferItem(name, icon, category, model))
                }
                FileCategory.IOS_CALENDAR.name -> {
                    val name = app.getString(R.string.category_calendar)
                    val icon = R.drawable.ic_calendar
                    val category = ICloudCategory.CALENDAR
                    val model = CalendarModelWs(app)
                    downloadList.add(ICloudTransferItem(name, icon, category, model))
                }
                FileCategory.IOS_IMAGE.name -> {
                    val name = app.getString(R.string.category_image)
                    val icon = R.drawable.ic_gallery
                    val category = ICloudCategory.PHOTO
                    val model = PhotoModelWs()
                    downloadList.add(ICloudTransferItem(name, icon, category, model))
                }
                FileCategory.IOS_VIDEO.name -> {
                    val name = app.getString(R.string.category_video)
                    val icon = R.drawable.ic_video
                    val category = ICloudCategory.VIDEO
                    val model = VideoModelWs()
                    downloadList.add(ICloudTransferItem(name, icon, category, model))
                }
                FileCategory.DOCUMENTS.name -> {
                    val name = app.getString(R.string.category_documents)
                    val icon = R.drawable.ic_documents
                    val category = ICloudCategory.DOCUMENT
                    val model = DocumentModelWs()
                    downloadList.add(ICloudTransferItem(name, icon, category, model))
                }
                else -> {
                    DMLog.e(TAG, "unSupport category:$it")
                }
            }
        }
    }

    fun process() = viewModelScope.launch(Dispatchers.IO) {
        if (isInProgress) {
            DMLog.i(TAG, "Configuration change.Don't run process again")
            return@launch
        }
        isInProgress = true

        withContext(Dispatchers.Main) {
            batterySavingMaskScheduler.value = true
        }

        // Counting runs one model at a time and ends before download reads any model's dataSize.
        prepareContent()

        val state = download()

        isInProgress = false

        withContext(Dispatchers.Main) {
            processState.value = state
        }
    }

    /**
     * Returns at the first item reached after a cancel or a network loss, so the remaining models
     * are not counted. The summary's null model makes its call a no-op.
     */
    private suspend fun prepareContent() {
        downloadList.forEach {
            if (ICloudServiceContext.instance.userIsCanceled) {
                DMLog.w(TAG, "User has canceled")
                return
            }
            if (!ICloudServiceContext.instance.networkAvailable) {
                DMLog.w(TAG, "Network has disconnected")
                return
            }

            it.model?.getCount()
        }
    }

    suspend fun download(): Int {
        val transferJob = arrayListOf<Deferred<Unit>>()
        // For example, models holding 2 GB and 1 GB give 3 GB, so at least 8 GB of free space is
        // needed.
        val transferSize = downloadList.sumOf { it.model?.dataSize ?: 0L }
        DMLog.i(TAG, "iCloud total size : $transferSize")

        // 除待传输数据外，还需保留 5GB 的剩余空间
        val space = SystemUtils.getAvailableSpace()
        // With 7 GB free against the 8 GB needed, LOW_MEMORY is returned before any job is
        // started.
        if (space < SIZE_5_GB + transferSize) {
            DMLog.w(TAG, "Low memory!Stop download")
            return PROCESS_STATE_LOW_MEMORY
        }

        // i counts the summary too, so the first real category posts index 1 to itemStateChange.
        downloadList.forEachIndexed { i, it ->
            if (it.category != ICloudCategory.UNKNOWN) {   // 跳过第一个 迁移数据概览
                // 并行下载各模块
                transferJob.add(viewModelScope.async(Dispatchers.IO) {
                    // These flags are read only when a job starts. This code does not stop a
                    // model.process that is already running.
                    if (ICloudServiceContext.instance.userIsCanceled) {
                        DMLog.w(TAG, "User has canceled")
                        return@async
                    }
                    if (!ICloudServiceContext.instance.networkAvailable) {
                        DMLog.w(TAG, "Network has disconnected")
                        return@async
                    }

                    // The non-null assertion relies on the summary being the only item without a
                    // model. The callback posts the index and sums all models again, and postValue
                    // makes this safe to call from any thread.
                    it.model!!.process(it) {
                        itemStateChange.postValue(i)
                        updateWrittenSize()
                    }

                    it.isComplete = true
                    itemStateChange.postValue(i)
                })
            }
        }

        // Every run takes at least five seconds, even when all jobs finish sooner.
        delay(5000)  // 等待后同步所有数据
        transferJob.awaitAll()

        // A cancel wins over a network loss. A job returns early only on these same flags, and
        // they are read again here.
        return when {
            ICloudServiceContext.instance.userIsCanceled -> PROCESS_USER_CANCEL
            !ICloudServiceContext.instance.networkAvailable -> PROCESS_STATE_NETWORK_UNAVAILABLE
            else -> PROCESS_STATE_SUCCESS
        }
    }

    internal fun updateWrittenSize() {
        val size = downloadList.sumOf { it.model?.transferSize ?: 0L }
        writtenSize.postValue(CommonUtils.sizeToReadableText(size))
    }

    /**
     * The same sum that updateWrittenSize formats, returned as a raw Long.
     */
    fun getTransferSize(): Long {
        return downloadList.sumOf { it.model?.transferSize ?: 0L }
    }

    /**
     * 此方法需要在所有传输动作结束后调用
     */
    fun buildTransferReport(): String {
        // Builds one object per item that is not the summary, in list order. Each holds the
        // category name, the item's transferCount as download_count and the model's dataCount as
        // data_count (0 when there is no model), giving for example
        // [{"category":"CONTACT","download_count":3,"data_count":3}].
        val arr = JSONArray()
        downloadList.forEach {
            if (it.category != ICloudCategory.UNKNOWN) {
                val o = JSONObject()
                val category = it.category.name  // 类别
                o.put("category", category)
                val cloudCount = it.transferCount
                val count = it.model?.dataCount ?: 0
                o.put("download_count", cloudCount)
                o.put("data_count", count)
                arr.put(o)
            }
        }
        return arr.toString()
    }

    /**
     * Does nothing while a run is active, so models are not cleared in the middle of a download.
     */
    fun clear() {
        if (isInProgress) return
        downloadList.forEach {
            it.model?.clear()
        }
    }

    companion object {
        const val TAG = "ICloudTransferVM"

        /**
         * 0 is the starting state, 1 is success and negative values are the three failure
         * outcomes.
         */
        const val PROCESS_STATE_BEGIN = 0
        const val PROCESS_STATE_SUCCESS = 1
        const val PROCESS_USER_CANCEL = -3
        const val PROCESS_STATE_NETWORK_UNAVAILABLE = -2
        const val PROCESS_STATE_LOW_MEMORY = -1

        // 设置此剩余空间作为 低内存 到来的临界点
        const val SIZE_5_GB = 5 * 1024 * 1024 * 1024L
    }
}
