/*
 * Shows the import report after a cable migration and offers a single exit button. onCreate places
 * a header above the toolbar, builds a vertical list and fills it from a JSON array stored in
 * shared preferences, decoded with Gson into CableReportPOJO items. The footer button sends the
 * task to the background, finishes all activities through CommonUtils, then clears the cable cache
 * on an IO coroutine unless the build is user-debug.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.newdevice.databinding.CableReportHeaderBinding
import com.motorola.cn.migrate.newdevice.databinding.CableReportLayoutBinding
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.databinding.ButtonFooterBinding
import com.motorola.cn.migrate.universal.models.CableReportPOJO
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CableReportActivity: BaseActivity() {
    companion object {
        const val TAG = "CableReportActivity"
    }
    private lateinit var binding: CableReportLayoutBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CableReportLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbarHoverContainer.visibility = View.VISIBLE
        toolbarHoverContainer.addView(CableReportHeaderBinding.inflate(layoutInflater).root)
        if (intent != null) {
            val lm = LinearLayoutManager(this)
            lm.orientation = RecyclerView.VERTICAL
            binding.reportList.layoutManager = lm
            ((binding.reportList.itemAnimator) as DefaultItemAnimator).supportsChangeAnimations = false

            // Mode 0 is MODE_PRIVATE; a missing key yields a null JSON string.
            val sp = UniversalApp.INSTANCE.getSharedPreferences("device_migration_preference", 0)
            val json = sp.getString("cable_report_info", null)
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // drop, so Gson builds CableReportPOJO objects rather than maps.
            val listPojoType: Type = object : TypeToken<ArrayList<CableReportPOJO?>?>() {}.getType()

            val listPojo = Gson().fromJson<ArrayList<CableReportPOJO>>(json, listPojoType)
            binding.reportList.adapter = CableReportAdapter(listPojo)
        }
    }

    override fun getActivityTitle() = getString(R.string.import_report)

    override fun initFooterView(): View {
        val footerView = ButtonFooterBinding.inflate(layoutInflater)
        footerView.footerButton.setText(com.motorola.cn.migrate.universal.R.string.complete_and_exit)
        footerView.footerButton.setOnClickListener {
            // Passing true moves the task back even if this is not its root activity.
            moveTaskToBack(true)
            CommonUtils.finishAll()
            lifecycleScope.launch(Dispatchers.IO) {
                // On user-debug builds the cache is kept and only a warning is logged.
                if (!SystemUtils.isUserDebug()) {
                    CommonUtils.clearCableCache()
                } else {
                    DMLog.w(TAG, "Reserve cable cache")
                }
            }
        }
        return footerView.root
    }
}
