/*
 * Backs a dialog's RecyclerView list of titled rows that act as either single-choice or
 * multi-choice, fixed once in the constructor. setData copies the caller's entries into the
 * adapter's own list. Each row's click handler is attached in the view holder's onBind; it changes
 * isSelected on those shared entry objects, tells the optional listener and asks RecyclerView to
 * rebind. getCheckedItemPosition and getCheckedItemPositions read the same flags back, each
 * answering only for its own mode.
 */
package com.motorola.myui.dialog.list;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.motorola.myui.R;

import java.util.ArrayList;

public class MotoDialogListAdapter
        extends RecyclerView.Adapter<MotoDialogListAdapter.MotoDialogListViewHolder> {
    private final Context mContext;
    private final boolean mIsSingleChoice;
    /**
     * Holds the caller's entry objects themselves, so selection changes made by clicks are visible
     * through any references the caller kept.
     */
    private final ArrayList<MotoDialogListData> data = new ArrayList<>();
    private OnItemSelectedListener mListener = null;

    public static class MotoDialogListData {
        public String title;
        public boolean isSelected;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index, boolean isSelected);
    }

    public MotoDialogListAdapter(Context context, boolean isSingleChoice) {
        mContext = context;
        mIsSingleChoice = isSingleChoice;
    }

    public void setData(ArrayList<MotoDialogListData> listData) {
        data.clear();
        data.addAll(listData);
        notifyDataSetChanged();
    }

    /**
     * Multi-choice only: maps every index to its flag, false ones included. In single-choice mode
     * it returns null.
     */
    public SparseBooleanArray getCheckedItemPositions() {
        if (!mIsSingleChoice) {
            SparseBooleanArray positions = new SparseBooleanArray(data.size());
            for (int i = 0; i < data.size(); i++) {
                positions.put(i, data.get(i).isSelected);
            }
            return positions;
        }
        return null;
    }

    /**
     * Returns the first selected index, so if flags at 1 and 3 were both set it gives 1. It
     * returns -1 when nothing is selected or the adapter is multi-choice.
     */
    public int getCheckedItemPosition() {
        if (mIsSingleChoice) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isSelected) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public MotoDialogListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The two layouts use different view ids. Single-choice rows expose a CompoundButton as
        // list_item, and multi-choice rows expose a root, a checkbox and a title; onBind looks up
        // the matching set.
        View view = LayoutInflater.from(mContext)
                .inflate(mIsSingleChoice
                                ? R.layout.moto_dialog_singlechoice_item
                                : R.layout.moto_dialog_multichoice_item,
                        parent, false);
        return new MotoDialogListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MotoDialogListViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MotoDialogListViewHolder extends RecyclerView.ViewHolder {
        public MotoDialogListViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Runs on every bind and replaces the click handler, so each lambda captures the position
         * the row was last bound at. Out-of-range positions are ignored.
         */
        public void onBind(int position) {
            if (position < 0 || position >= data.size()) {
                return;
            }
            if (mIsSingleChoice) {
                CompoundButton singleChoice = itemView.findViewById(R.id.list_item);
                singleChoice.setChecked(data.get(position).isSelected);
                singleChoice.setText(data.get(position).title);
                itemView.setOnClickListener(v -> {
                    // The listener is told before the flags change, so during the call the old
                    // selection is still in data.
                    if (mListener != null) {
                        mListener.onItemSelected(position, true);
                    }

                    // Clears every other row so exactly one entry is selected, then rebinds all
                    // rows with a payload. For example, clicking row 2 of 4 leaves the flags
                    // false, false, true, false.
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).isSelected = (i == position);
                    }
                    notifyItemRangeChanged(0, data.size(), new Object());
                });
            } else {
                ViewGroup multiChoiceRoot = itemView.findViewById(R.id.multi_choice_root);
                MaterialCheckBox checkBox = itemView.findViewById(android.R.id.checkbox);
                if (checkBox != null) {
                    checkBox.setChecked(data.get(position).isSelected);
                }

                TextView title = itemView.findViewById(android.R.id.title);
                if (title != null) {
                    title.setText(data.get(position).title);
                }
                multiChoiceRoot.setOnClickListener(v -> {
                    if (mListener != null) {
                        // Passes the value the row is about to take, then flips it; for example,
                        // an unselected row reports true and becomes selected.
                        mListener.onItemSelected(position, !data.get(position).isSelected);
                    }
                    data.get(position).isSelected = !data.get(position).isSelected;
                    if (checkBox != null) {
                        checkBox.setChecked(data.get(position).isSelected);
                    }
                    // Rebinding re-reads the flag, so the checkbox set just above and the bound
                    // state stay in agreement.
                    notifyItemChanged(position);
                });
            }
        }
    }
}
