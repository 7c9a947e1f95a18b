/*
 * Shows a web page or bundled asset inside the layout's web view, taking the address and the
 * screen title from intent extras, with a toolbar whose up arrow closes the screen. Callers put
 * one of the three address constants, or any other URL, under EXTRA_URL.
 */
package com.motorola.cn.devicemigration

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.motorola.cn.devicemigration.databinding.WebContentLayoutBinding

class WebContentActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_URL = "web_url_extra"
        const val EXTRA_TITLE = "web_activity_title_extra"

        // remote policy
        const val ONLINE_PRIVACY = "https://privacy.example/web/policy.html"

        // local policy
        const val PRIVACY_URL = "file:///android_asset/privacy_policy.html"

        // local notice
        const val OPEN_SRC_URL = "file:///android_asset/moto_clone_notice.txt"

    }

    lateinit var binding: WebContentLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebContentLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val url = intent.getStringExtra(EXTRA_URL)
        val title = intent.getStringExtra(EXTRA_TITLE)
        setTitle(title)
        // A missing or blank address leaves the web view empty rather than failing, while the
        // title is still set from its extra.
        if (!url.isNullOrBlank()) {
            binding.webContent.loadUrl(url)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishing first makes the up arrow close this screen instead of navigating to a parent
        // activity.
        finish()
        return super.onSupportNavigateUp()
    }
}
