/*
 * Fills a vertical RecyclerView with FAQ entries by pairing two string-array resources by index.
 * initFaqList must run before initFaqData, because initFaqData takes the adapter from the list and
 * casts it to FaqAdapter.
 */
package com.motorola.cn.devicemigration

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.motorola.cn.migrate.universal.BaseActivity
import com.motorola.cn.migrate.universal.databinding.ActivityFaqBinding
import kotlin.math.min

class FaqActivity : BaseActivity() {
    private val binding by lazy {
        ActivityFaqBinding.inflate(layoutInflater, null, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initFaqList()
        initFaqData()
    }

    override fun getActivityTitle(): String {
        return getString(R.string.faq_title)
    }

    private fun initFaqList() {
        binding.faqList.apply {
            // initFaqData depends on this adapter being a FaqAdapter.
            adapter = FaqAdapter(this@FaqActivity)
            layoutManager = LinearLayoutManager(this@FaqActivity, RecyclerView.VERTICAL, false).apply {
                isSmoothScrollbarEnabled = true
            }
        }
    }

    private fun initFaqData() {
        val faqTitleArray = resources.getStringArray(R.array.faq_title_list)
        val faqDetailArray = resources.getStringArray(R.array.faq_detail_list)
        // If either array is empty, the list keeps no data.
        if (faqTitleArray.isEmpty() || faqDetailArray.isEmpty()) return

        // Entries are paired by position, so 5 titles and 4 details give 4 items and the fifth
        // title is dropped.
        val faqItemCount = min(faqTitleArray.size, faqDetailArray.size)
        // The unchecked cast throws if the adapter is null or of another type, which is why
        // onCreate calls initFaqList first.
        val adapter = (binding.faqList.adapter as FaqAdapter)
        val faqList = ArrayList<FaqInfo>(faqItemCount)
        for (index in 0 until faqItemCount) {
            val title = faqTitleArray[index]
            val detail = faqDetailArray[index]
            faqList.add(FaqInfo(title, detail))
        }
        // The whole list goes to the adapter in a single call, after every pair has been built.
        adapter.setFaqData(faqList)
    }
}
