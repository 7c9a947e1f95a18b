/*
 * Shows a page in a web view, with the URL and toolbar title taken from the EXTRA_URL and
 * EXTRA_TITLE intent extras. The companion constants are two URLs that callers can pass. onCreate
 * inflates the binding, sets the toolbar as action bar with an up arrow, and installs inset
 * listeners so content and toolbar clear the system bars. A missing or blank URL leaves the web
 * view empty.
 */
package com.motorola.cn.migrate.universal

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.motorola.cn.migrate.universal.databinding.WebContentLayoutBinding

class WebContentActivity : AppCompatActivity() {
    companion object {
        const val TAG: String = "WebContentActivity"
        const val EXTRA_TITLE = "web_activity_title_extra"
        const val EXTRA_URL = "web_url_extra"

        const val ONLINE_PRIVACY = "https://cdn.mover.example/web/motomover/moto_privacy.html"
        const val OPEN_SRC_URL = "file:///android_asset/ThirdPartyNotices.txt"
    }

    /**
     * Assigned at the start of onCreate; reading it earlier throws.
     */
    lateinit var binding: WebContentLayoutBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebContentLayoutBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Content takes side and bottom margins from the system bars but no top margin, because
        // the toolbar above it absorbs the status bar. Returning CONSUMED stops the insets from
        // reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.scroll_content)) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = insets.left
                bottomMargin = insets.bottom
                rightMargin = insets.right
            }.let {
                v.layoutParams = it
            }
            WindowInsetsCompat.CONSUMED
        }
        // The toolbar takes all four status-bar insets, including the top, so its items sit below
        // the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.toolbar)) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = insets.left
                bottomMargin = insets.bottom
                rightMargin = insets.right
                topMargin = insets.top
            }.let {
                v.layoutParams = it
            }
            WindowInsetsCompat.CONSUMED
        }
        val url = intent.getStringExtra(EXTRA_URL)
        // Title becomes null when the extra is absent, since getStringExtra returns null then.
        title = intent.getStringExtra(EXTRA_TITLE)
        if (!url.isNullOrBlank()) {
            binding.webContent.loadUrl(url)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation closes this page rather than opening a parent activity.
        finish()
        return super.onSupportNavigateUp()
    }
}
