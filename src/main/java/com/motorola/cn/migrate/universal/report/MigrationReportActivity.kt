/*
 * Builds a report screen from its launching intent: the transaction id goes to the subclass's view
 * model, the report type picks the header placed in the toolbar area, and the subclass's fragment
 * fills main_content. Subclasses supply the header, the fragment, view model setup and service
 * release. The footer button releases the service before leaving the screen.
 */
package com.motorola.cn.migrate.universal.report

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.databinding.ReportFooterLayoutBinding

abstract class MigrationReportActivity : BaseActivity() {

    companion object {
        const val TYPE_DEF = 0
        /**
         * TYPE_CONN_LOST is one more than TYPE_DEF; here the value is only stored in reportType
         * and passed to getHeaderView.
         */
        const val TYPE_CONN_LOST = TYPE_DEF + 1

        const val TAG = "MigrationReportActivity"

        const val EXTRA_REPORT_TYPE = "extra_report_type"
        const val EXTRA_TRANSACTION_ID = "extra_trans_id"
        const val REPORT_FRAG_NAME = "report_frag_name"
    }

    protected var reportType = 0
    protected var reportFooter: ReportFooterLayoutBinding? = null

    private var transId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a transaction id, onCreate stops right after super, so no view model, header or
        // fragment is set up.
        val transId = intent?.getStringExtra(EXTRA_TRANSACTION_ID) ?: return
        initViewModel(transId)
        toolbarHoverContainer.visibility = View.VISIBLE
        reportType = intent?.getIntExtra(EXTRA_REPORT_TYPE, TYPE_DEF) ?: TYPE_DEF
        toolbarHoverContainer.addView(getHeaderView(reportType))
        // replace swaps out whatever is already in main_content and tags the new fragment with
        // REPORT_FRAG_NAME.
        supportFragmentManager.beginTransaction().replace(R.id.main_content, getFragment(), REPORT_FRAG_NAME)
            .commit()
    }

    /**
     * Keeps the binding in reportFooter; during OOBE the button reads next. A click releases the
     * service first, then either calls gotoNextOOBE or starts the home screen with CLEAR_TOP, and
     * finishes the activity in both cases.
     */
    open override fun initFooterView(): View {
        reportFooter = ReportFooterLayoutBinding.inflate(layoutInflater)
        if (SystemUtils.isOOBE(this)) {
            reportFooter!!.transferCompleteBtn.text = getString(R.string.next)
        }
        reportFooter!!.transferCompleteBtn.setOnClickListener {
            releaseService()
            if (SystemUtils.isOOBE(this@MigrationReportActivity)) {
                gotoNextOOBE()
            } else {
                val intent = Intent(Intent.ACTION_MAIN).apply {
                    this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    this.addCategory(Intent.CATEGORY_HOME)
                }
                startActivity(intent)
            }
            finish()
        }
        return reportFooter!!.root
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key's release is consumed here, so it never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_TRANSACTION_ID, transId)
    }

    /**
     * The default only logs; subclasses override it to act on the OOBE path.
     */
    protected open fun gotoNextOOBE() {
        DMLog.d(TAG, "No need to goto next")
    }

    abstract fun getHeaderView(reportType: Int?): View

    abstract fun getFragment(): Fragment

    abstract fun initViewModel(transId: String)

    abstract fun releaseService()
}
