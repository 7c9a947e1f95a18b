/*
 * Lets the user pick which items of one category to carry over, reading the category and a
 * transaction id from the intent and building a view model for that category over the
 * transaction's item database. The matching fragment is placed in the container, and
 * selection-state observers keep the title, or for apps a toolbar summary of count and size, in
 * step with the view model. Each selection change redraws the options menu so the select-all item
 * shows the action a tap would take. The footer confirm button saves the selection and then leaves
 * the screen.
 */
package com.motorola.cn.migrate.olddevice.dataselect

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.brcore.settings.SettingsDB
import com.motorola.cn.migrate.olddevice.data.ApkDetailsVMFactory
import com.motorola.cn.migrate.olddevice.data.ApkDetailsViewModel
import com.motorola.cn.migrate.olddevice.data.DataDetailsVMFactory
import com.motorola.cn.migrate.olddevice.data.DetailsViewModel
import com.motorola.cn.migrate.olddevice.data.DocDetailsViewModel
import com.motorola.cn.migrate.olddevice.data.SettingsDetailViewModel
import com.motorola.cn.migrate.olddevice.databinding.AppSelectSummaryBinding
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.StandardBaseActivity
import com.motorola.cn.migrate.universal.databinding.ActivityDataDetailsBinding
import com.motorola.cn.migrate.universal.databinding.ButtonFooterBinding
import com.motorola.cn.migrate.universal.models.ApkSelectDetails
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.models.FileCategory.APKS
import com.motorola.cn.migrate.universal.models.FileCategory.DOCUMENTS
import com.motorola.cn.migrate.universal.models.FileCategory.SETTINGS
import com.motorola.cn.migrate.universal.room.TransferListDB
import kotlinx.coroutines.launch

class SelectDetailsActivity : StandardBaseActivity() {
    companion object {
        const val TAG = "DataDetailsActivity"
    }

    /**
     * Stays unassigned when onCreate returns early for a missing or "-1" transaction id, which is
     * why the menu code checks isInitialized before reading it.
     */
    lateinit var viewModel: DetailsViewModel

    private lateinit var footerBinding: ButtonFooterBinding
    private lateinit var binding: ActivityDataDetailsBinding
    private lateinit var mCategory: FileCategory

    private lateinit var appSelectSummaryBinding: AppSelectSummaryBinding
    /**
     * Last readable size and app count are cached because the two observers fire apart and each
     * rebuilds the same summary string with the other's latest value.
     */
    private var appDataSize: String = "0"
    private var appNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The category is set before super.onCreate runs; without it onCreate returns at once.
        mCategory = (intent.getSerializableExtra("extra_category") ?: return) as FileCategory

        super.onCreate(savedInstanceState)

        binding = ActivityDataDetailsBinding.inflate(layoutInflater)
        appSelectSummaryBinding = AppSelectSummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // From here a missing id or "-1" returns after the layout is set, so no view model,
        // observers, footer or fragment are added.
        val transactionId = intent.getStringExtra("transaction_id") ?: return
        if (transactionId == "-1") return

        val mFactory: ViewModelProvider.Factory
        // SETTINGS and the default branch build the same factory from the item and settings DAOs
        // but request different view model classes; only APKS takes its extra lists from intent
        // JSON.
        viewModel = when (mCategory) {
            SETTINGS -> {
                mFactory = DataDetailsVMFactory(
                    application, TransferListDB.getDatabase(this, transactionId).itemDao(),
                    SettingsDB.getDatabase(this).settingsDao()
                )
                ViewModelProvider(this, mFactory)[SettingsDetailViewModel::class.java]
            }
            APKS -> {
                val cantMigrationJson = intent.getStringExtra("extra_cannot_migrate")
                val canDownloadJson = intent.getStringExtra("extra_can_download")
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // DownloadAppItem elements and not plain maps.
                val canDownloadType = object : TypeToken<ArrayList<DownloadAppItem>>() {}.type
                val canDownloadArray = Gson().fromJson(canDownloadJson, canDownloadType) as ArrayList<DownloadAppItem>
                val cantMigrationType = object : TypeToken<ArrayList<ApkSelectDetails>>() {}.type
                val cantMigrationArray  = Gson().fromJson(cantMigrationJson, cantMigrationType) as ArrayList<ApkSelectDetails>
                mFactory = ApkDetailsVMFactory(
                    application,
                    TransferListDB.getDatabase(this, transactionId).itemDao(),
                    cantMigrationArray ,
                    canDownloadArray
                )
                ViewModelProvider(this, mFactory)[ApkDetailsViewModel::class.java]
            }
            else -> {
                mFactory = DataDetailsVMFactory(
                    application, TransferListDB.getDatabase(this, transactionId).itemDao(),
                    SettingsDB.getDatabase(this).settingsDao()
                )
                ViewModelProvider(this, mFactory)[DocDetailsViewModel::class.java]
            }
        }

        when (mCategory) {
            APKS -> {
                // Show the app selection summary in the toolbar
                val apkDetailsVM = viewModel as ApkDetailsViewModel

                // The summary view goes into the toolbar's hover container with its top and bottom
                // padding zeroed, while left and right padding are kept.
                toolbarHoverContainer.visibility = View.VISIBLE
                toolbarHoverContainer.addView(appSelectSummaryBinding.root)
                toolbarHoverContainer.setPadding(
                    toolbarHoverContainer.paddingLeft, 0,
                    toolbarHoverContainer.paddingRight, 0
                )

                // listen for size change
                apkDetailsVM.totalSize.observe(this@SelectDetailsActivity) {
                    // For example, if selection last reported 3 apps and the size becomes the
                    // readable text for the new total, the summary is formatted from 3 and that
                    // text.
                    appDataSize = CommonUtils.sizeToReadableText(it)
                    val summaryString = String.format(
                        getString(R.string.app_choose_summary),
                        appNumber, appDataSize
                    )
                    appSelectSummaryBinding.totalSelectedSize.text = summaryString
                }

                // The first value of the pair is the selected count; redrawing the menu lets
                // onPrepareOptionsMenu recompute the select-all label.
                apkDetailsVM.selectionState.observe(this@SelectDetailsActivity) {
                    appNumber = it.first
                    val summaryString = String.format(
                        getString(R.string.app_choose_summary),
                        appNumber, appDataSize
                    )
                    appSelectSummaryBinding.totalSelectedSize.text = summaryString
                    invalidateOptionsMenu()
                }
            }
            else -> {
                // Outside APKS the count goes into the title, not into a toolbar summary.
                viewModel.selectionState.observe(this) {
                    updateTitle(String.format(getString(R.string.chosen_data), it.first))
                    invalidateOptionsMenu()
                }
            }
        }


        addFooterView(getPureFooter())

        supportFragmentManager.beginTransaction().replace(
            R.id.frag_container, getFragment(
                mCategory
            )
        ).commit()
    }

    private fun getPureFooter(): View {
        footerBinding = ButtonFooterBinding.inflate(layoutInflater)
        footerBinding.footerButton.setText(R.string.confirm)

        // persistsSelection is called inside a coroutine, so onBackPressed runs only after it
        // returns and the screen closes once the selection is saved.
        footerBinding.footerButton.setOnClickListener {
            lifecycleScope.launch {
                viewModel.persistsSelection()
                onBackPressed()
            }
        }

        return footerBinding.root
    }

    /**
     * Only APKS gets a fixed title; for the others the title comes from the selection observer via
     * updateTitle.
     */
    override fun getActivityTitle(): String {
        return when (mCategory) {
            APKS -> getString(R.string.choose_app_title)
            else -> ""
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_all_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu ?: return super.onPrepareOptionsMenu(menu)

        val selectAll = menu.findItem(R.id.select_all)

        // For APKS the adapter decides, and a missing fragment or adapter falls back to true,
        // which shows "select all"; otherwise an unassigned view model also gives true, and only
        // an unselected count of 0 shows "deselect all".
        val hasMoreUnselect = if (mCategory == APKS) {
            val fragment =
                supportFragmentManager.findFragmentById(R.id.frag_container) as? SelectApksFragment
            fragment?.let {
                it.apkAdapter?.hasAnyUnselected()
            } ?: true
        } else {
            !::viewModel.isInitialized || viewModel.unselectedCount != 0
        }

        if (hasMoreUnselect) {
            selectAll.title = getString(R.string.select_all)
            selectAll.icon = AppCompatResources.getDrawable(this, R.drawable.ic_select_all)
        } else {
            selectAll.title = getString(R.string.deselect_all)
            selectAll.icon = AppCompatResources.getDrawable(this, R.drawable.ic_deselect_all)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.select_all) {
            if (mCategory == APKS) {
                val fragment =
                    supportFragmentManager.findFragmentById(R.id.frag_container) as? SelectApksFragment
                fragment?.apkAdapter?.let {
                    // If any app is unselected, newState is true and all are selected; if none is,
                    // newState is false and all are cleared, the same value going to
                    // isAllSelectedState.
                    val newState = it.hasAnyUnselected() // toggle state
                    it.toggleSelectAll(this, newState)
                    viewModel.isAllSelectedState.value = newState

                    invalidateOptionsMenu()
                }

                // Returns true even when no APK fragment or adapter is found, so the tap is
                // consumed with no change.
                return true
            }

            if (!::viewModel.isInitialized) return true
            // For example, an unselected count of 0 gives isAllSelected true, so false is posted
            // and everything is deselected; a count of 2 posts true.
            val isAllSelected = viewModel.unselectedCount == 0
            viewModel.isAllSelectedState.value = !isAllSelected
            invalidateOptionsMenu()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Any category other than the three listed gets an empty Fragment, which leaves the container
     * blank.
     */
    private fun getFragment(category: FileCategory): Fragment {
        return when (category) {
            SETTINGS -> SelectSettingsFragment()
            APKS -> SelectApksFragment()
            DOCUMENTS -> SelectDocFragment()
            else -> Fragment()
        }
    }
}
