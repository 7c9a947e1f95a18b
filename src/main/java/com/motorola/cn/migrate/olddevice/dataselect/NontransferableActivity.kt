/*
 * Shows the apps that cannot be migrated. onCreate reads a JSON list of ApkSelectDetails from the
 * launching intent, keeps it in cannotMigrate and hands it to a CannotMigrateAdapter laid out as a
 * four-column grid. The footer's confirm button just closes the screen.
 */
package com.motorola.cn.migrate.olddevice.dataselect

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.olddevice.R
import com.motorola.cn.migrate.olddevice.databinding.NontranferableActivityBinding
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.databinding.ButtonFooterBinding
import com.motorola.cn.migrate.universal.models.ApkSelectDetails

class NontransferableActivity : BaseActivity() {

    private lateinit var binding: NontranferableActivityBinding
    private lateinit var footerBinding: ButtonFooterBinding
    /**
     * Stays null until onCreate parses the intent extra, and is only set when the activity has an
     * intent.
     */
    private var cannotMigrate: ArrayList<ApkSelectDetails>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NontranferableActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val intent = this.intent
        if (intent != null) {
            val json = intent.getStringExtra("extra_cannot_migrate")
            // The TypeToken keeps the generic ArrayList<ApkSelectDetails> type, so Gson builds
            // elements of that class instead of generic maps.
            val type = object : TypeToken<ArrayList<ApkSelectDetails>>() {}.type
            this.cannotMigrate = Gson().fromJson(json, type)
            val apksAdapter = CannotMigrateAdapter(this.cannotMigrate!!)
            binding.apkGrid.apply {
                // Four columns filled row by row, so nine entries take three rows of 4, 4 and 1.
                layoutManager = GridLayoutManager(this@NontransferableActivity, 4).apply {
                    orientation = GridLayoutManager.VERTICAL
                }
                adapter = apksAdapter
            }
        }
    }

    override fun getActivityTitle(): String {
        return getString(R.string.nontransferable_apks)
    }

    override fun initFooterView(): View {
        footerBinding = ButtonFooterBinding.inflate(layoutInflater).apply {
            footerButton.text = getString(R.string.confirm)
            footerButton.setOnClickListener {
                finish()
            }
        }
        return footerBinding.root
    }
}
