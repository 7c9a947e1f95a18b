/*
 * Shows FAQ entries as expandable rows in a RecyclerView. Assigning faqData, directly or through
 * setFaqData, rebinds every row, and onBindViewHolder hands each FaqInfo to updateContent. That
 * method shows the detail and a three-line title only when the entry's checked flag is set.
 * Tapping a row flips that entry's flag, clears all others and rebinds, so after a tap at most one
 * entry is expanded. The expanded state lives in the FaqInfo objects themselves, which are changed
 * in place.
 */
package com.motorola.cn.devicemigration

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.motorola.cn.migrate.universal.databinding.FaqItemLayoutBinding

class FaqAdapter constructor(context: Context) : RecyclerView.Adapter<FaqAdapter.FaqViewHolder>() {
    companion object {
        private const val FAQ_ITEM_STATE_COLLAPSED = 0
        private const val FAQ_ITEM_STATE_EXPANDED = 1
        private const val ONE_LINES = 1
        private const val MAX_LINES = 3
    }

    private val context: Context = context
    var faqData: List<FaqInfo>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setFaqData(list: ArrayList<FaqInfo>) {
        faqData = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        // A null parent means the root's layout_ attributes are not applied against the
        // RecyclerView.
        val binding = FaqItemLayoutBinding.inflate(LayoutInflater.from(context), null, false)
        return FaqViewHolder(binding.getRoot(), binding)
    }

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        // Out-of-range positions or a null or empty list leave the row's previous content
        // unchanged.
        if (position >= 0 && faqData.isNullOrEmpty() == false && position < faqData!!.size) {
            holder.updateContent(faqData!![position])
        }
    }

    override fun getItemCount(): Int {
        return if (faqData == null) 0 else faqData!!.size
    }

    inner class FaqViewHolder constructor(itemView: View, binding: FaqItemLayoutBinding) :
        ViewHolder(itemView) {
        private val binding: FaqItemLayoutBinding = binding

        init {
            // Toggle the tapped item and collapse all others
            binding.getRoot().setOnClickListener { v ->
                if (faqData != null) {
                    for (i in 0 until faqData!!.size) {
                        // If the holder is unbound, bindingAdapterPosition is NO_POSITION (-1), so
                        // no index matches and every entry collapses.
                        if (i == this.bindingAdapterPosition) {
                            faqData!![i].checked = (!faqData!![i].checked)
                        } else {
                            faqData!![i].checked = (false)
                        }
                    }
                }
                // A full rebind is needed because up to two rows change: the tapped row and the
                // row that was open before.
                notifyDataSetChanged()
            }
        }

        fun updateContent(faqInfo: FaqInfo) {
            binding.faqItemTitle.setText(faqInfo.title)
            binding.faqItemDetail.setText(faqInfo.detail)
            if (faqInfo.checked) {
                // While expanded, the title shows up to three lines. While collapsed, it is cut to
                // one line and the detail is removed from layout.
                binding.faqItemTitle.setMaxLines(MAX_LINES)
                binding.tipIcon.setImageLevel(FAQ_ITEM_STATE_EXPANDED)
                binding.faqItemDetail.setVisibility(View.VISIBLE)
            } else {
                binding.faqItemTitle.setMaxLines(ONE_LINES)
                binding.tipIcon.setImageLevel(FAQ_ITEM_STATE_COLLAPSED)
                binding.faqItemDetail.setVisibility(View.GONE)
            }
        }
    }
}
