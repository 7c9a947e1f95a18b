/*
 * Shows the per-item selection screen for one transfer category, reading the category and
 * transaction id from the launching intent. onCreate builds a view model from a factory over the
 * transaction's item database and the settings database, picking the settings variant for
 * SETTINGS. It then adds that category's fragment and observes the selection state to refresh the
 * title and menu. The menu toggles select-all through the view model, and the footer button saves
 * the selection before leaving.
 */
package com.motorola.cn.migrate.olddevice

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.VISIBLE
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.motorola.cn.migrate.brcore.settings.SettingsDB
import com.motorola.cn.migrate.olddevice.data.DataDetailsVMFactory
import com.motorola.cn.migrate.olddevice.data.DataDetailsViewModel
import com.motorola.cn.migrate.olddevice.data.DetailsViewModel
import com.motorola.cn.migrate.olddevice.data.SettingsDetailViewModel
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.databinding.ActivityDataDetailsBinding
import com.motorola.cn.migrate.universal.databinding.ButtonFooterBinding
import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.TransferListDB
import kotlinx.coroutines.launch

class DataDetailsActivity : BaseActivity() {
    lateinit var viewModel: DetailsViewModel

    private lateinit var binding: ActivityDataDetailsBinding
    private lateinit var footerBinding: ButtonFooterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDataDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without a category or transaction id, or with the id "-1", setup stops once the layout
        // is shown, so no view model, fragment or observer is created.
        val category = intent.getSerializableExtra("extra_category") ?: return
        val transactionId = intent.getStringExtra("transaction_id") ?: return
        if (transactionId == "-1") return

        val factory = DataDetailsVMFactory(application,
            TransferListDB.getDatabase(this, transactionId).itemDao(),
            SettingsDB.getDatabase(this).settingsDao())
        // ViewModelProvider scopes the instance to this activity by class, so a recreated activity
        // gets back the same view model instead of a new one.
        viewModel = if (category == FileCategory.SETTINGS) {
            ViewModelProvider(this, factory).get(SettingsDetailViewModel::class.java)
        } else {
            ViewModelProvider(this, factory).get(DataDetailsViewModel::class.java)
        }

        supportFragmentManager.beginTransaction()
            .add(R.id.frag_container, getFragment(category as FileCategory)).commit()

        // Each change rewrites the title with the chosen count from pair.first; for example, 4
        // formats chosen_data with 4. It then invalidates the menu so onCreateOptionsMenu relabels
        // the select-all item.
        viewModel.selectionState.observe(this) { pair: Pair<Int, Int?> ->
            updateTitle(String.format(getString(R.string.chosen_data), pair.first))
            invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_all_menu, menu)
        // No unselected items means everything is already chosen, so the item offers deselecting
        // all instead.
        if (viewModel.unselectedCount == 0) {
            menu.findItem(R.id.select_all).title = getString(R.string.deselect_all)
        } else {
            menu.findItem(R.id.select_all).title = getString(R.string.select_all)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.select_all) {
            // The title is flipped here right away, and the new value goes into
            // isAllSelectedState: true to select all, false to clear.
            if (viewModel.unselectedCount == 0) {
                item.title = getString(R.string.select_all)
                viewModel.isAllSelectedState().value = false
            } else {
                item.title = getString(R.string.deselect_all)
                viewModel.isAllSelectedState().value = true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getFragment(category: FileCategory): Fragment {
        // Only APKS and SETTINGS get a selection fragment, and any other category falls through to
        // an empty Fragment.
        var fragment = Fragment()
        when (category) {
            FileCategory.APKS -> {
                fragment = AppsSelectFragment()
                // This reads footerBinding, which only getFooterView assigns, so getFooterView
                // must have run before this for APKS or the lateinit access throws.
                footerBinding.footerTips.visibility = VISIBLE
            }
            FileCategory.SETTINGS -> fragment = SysSettingsSelectFragment()
        }
        return fragment
    }

    override fun getActivityTitle(): String = ""

    /**
     * Each call inflates a new footer and replaces footerBinding. The confirm handler runs in
     * lifecycleScope, so onBackPressed happens only after persistsSelection returns, and the work
     * is cancelled if the activity is destroyed first.
     */
    override fun getFooterView(): View {
        footerBinding = ButtonFooterBinding.inflate(layoutInflater)
        footerBinding.footerButton.setText(R.string.confirm)
        footerBinding.footerButton.setOnClickListener {
            lifecycleScope.launch {
                viewModel.persistsSelection()
                onBackPressed()
            }
        }
        return footerBinding.root
    }

    companion object {
        const val TAG = "DataDetailsActivity"
    }
}
