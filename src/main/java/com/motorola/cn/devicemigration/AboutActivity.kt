/*
 * Shows an about screen with a composed header that carries the version text and a footer whose
 * two buttons open WebContentActivity. The footer view goes to BaseActivity through
 * initFooterView, and initView attaches click listeners to the same footer binding. Both bindings
 * are lazy, so each is inflated once, on first access, whichever caller reaches it first.
 */
package com.motorola.cn.devicemigration

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.motorola.cn.devicemigration.databinding.AboutFooterLayoutBinding
import com.motorola.cn.devicemigration.databinding.ActivityAboutBinding
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.WebContentActivity

class AboutActivity : BaseActivity() {
    /**
     * Inflated without a parent view; the result becomes the content view in onCreate.
     */
    private val binding by lazy {
        ActivityAboutBinding.inflate(layoutInflater, null, false)
    }
    private val footerBinder by lazy {
        AboutFooterLayoutBinding.inflate(layoutInflater, null, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
    }

    override fun getActivityTitle(): String {
        return getString(R.string.about_app)
    }

    override fun initFooterView(): View {
        return footerBinder.root
    }

    private fun initView() {
        // The app_version resource is formatted with BuildConfig.VERSION_NAME as its argument.
        val versionStr = getString(R.string.app_version, BuildConfig.VERSION_NAME)
        // The header is a Compose host inside the XML layout, so its content comes from a
        // composable rather than from inflated views.
        binding.aboutHeader.setContent {
            AboutHeaderView(versionStr)
        }
        // Both buttons pass the page address in "web_url_extra" and the screen title in
        // "web_activity_title_extra"; WebContentActivity reads these keys.
        footerBinder.aboutButtonLeft.setOnClickListener {
            Intent(this, WebContentActivity::class.java).apply {
                putExtra("web_url_extra", "https://cdn.example/web/mover/privacy.html")
                putExtra("web_activity_title_extra", getString(R.string.privacy_policy))
                startActivity(this)
            }
        }
        footerBinder.aboutButtonRight.setOnClickListener {
            Intent(this, WebContentActivity::class.java).apply {
                // This points at a text file bundled in the app's assets, so no network is needed
                // to show it.
                putExtra("web_url_extra", "file:///android_asset/ThirdPartyNotices.txt")
                putExtra("web_activity_title_extra", getString(R.string.open_source_licenses))
                startActivity(this)
            }
        }
    }
}
