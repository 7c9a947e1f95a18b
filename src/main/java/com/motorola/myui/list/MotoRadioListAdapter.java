/*
 * Keeps single selection over a list of radio items: each row gets a radio widget in its start
 * slot, and mRadioCheckPos tracks the checked item's index alongside each item's checked flag. A
 * row click first goes to the adapter's click listener, then moves the check to that row, clearing
 * the old item and calling update on both positions. add and remove shift or clear the index so it
 * keeps pointing at the same item, and setData rebuilds it from the flags. The custom start and
 * end widget layouts cannot be changed from outside.
 */
package com.motorola.myui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.motorola.myui.R;

import java.util.List;

public final class MotoRadioListAdapter<T extends MotoRadioListData> extends MotoListAdapter<T>
        implements IMotoRadioList<T> {
    /**
     * Marks that nothing is checked; it is below every position, so neither add nor remove changes
     * it.
     */
    private static final int RADIO_BUTTON_UNCHECKED = -1;
    private int mRadioCheckPos = RADIO_BUTTON_UNCHECKED;

    public MotoRadioListAdapter(List<T> data, MotoListAttrs attr) {
        super(data, attr);
        // Calls the base setter directly because this class's override throws, which fixes the
        // radio layout as the start widget.
        super.setCustomStartWidgetLayout(R.layout.moto_custom_widget_radio);
        syncRadioCheckPos();
    }

    /**
     * Takes the first item whose flag is set; later checked items keep their flag but are not
     * tracked, and a null list leaves nothing checked.
     */
    private void syncRadioCheckPos() {
        mRadioCheckPos = RADIO_BUTTON_UNCHECKED;
        if (mData == null) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isRadioButtonChecked()) {
                mRadioCheckPos = i;
                return;
            }
        }
    }

    @Override
    public void setData(@NonNull List<T> data) {
        super.setData(data);
        // New data rebuilds the selection index from the items, since the old one may no longer
        // point at the same item.
        syncRadioCheckPos();
    }

    @NonNull
    @Override
    protected MotoListViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent,
            MotoListAttrs attrs) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.moto_list_layout_item, parent, false);
        MotoRadioViewHolder holder = new MotoRadioViewHolder(root, attrs);
        // Each holder gets the start layout resource, so bindData inflates the radio widget into
        // every row.
        holder.setStartCustomLayoutRes(mCustomStartLayoutRes);
        return holder;
    }

    @Override
    public boolean add(int position, List<T> data) {
        boolean ret = super.add(position, data);
        if (ret) {
            // An insertion at or before the checked index shifts it by the inserted count; for
            // example, checked 3 with two items added at 1 becomes 5.
            if (mRadioCheckPos >= position) {
                mRadioCheckPos += data.size();
            }
        }
        return ret;
    }

    @Override
    public boolean remove(int position) {
        boolean ret = super.remove(position);
        if (ret) {
            // Removing the checked row clears the selection, and removing an earlier row moves the
            // index down one; for example, checked 4 with row 2 removed becomes 3.
            if (position == mRadioCheckPos) {
                mRadioCheckPos = RADIO_BUTTON_UNCHECKED;
            } else if (position < mRadioCheckPos) {
                mRadioCheckPos -= 1;
            }
        }
        return ret;
    }

    @Nullable
    @Override
    public T findCheckedRadioItem() {
        // Returns null when nothing is checked or when the stored index lies outside the current
        // list.
        if (mRadioCheckPos == RADIO_BUTTON_UNCHECKED
                || mData == null || mData.isEmpty() || mRadioCheckPos >= mData.size()) {
            return null;
        }
        return mData.get(mRadioCheckPos);
    }

    @Override
    public void setCustomStartWidgetLayout(int resId) {
        throw new IllegalStateException("Not allowed set custom start widget layout in MotoRadioListAdapter");
    }

    @Override
    public void setCustomEndWidgetLayout(int resId) {
        throw new IllegalStateException("Not allowed set custom end widget layout in MotoRadioListAdapter");
    }

    /**
     * Moves the single check to newCheckPos: the previous item's flag is cleared and update is
     * called on its position, then the new item is flagged and updated; passing the current index
     * does nothing.
     */
    private void updateRadioButtonStatus(int newCheckPos) {
        if (mRadioCheckPos == newCheckPos) {
            return;
        }

        int preCheckPos = mRadioCheckPos;
        mRadioCheckPos = newCheckPos;

        if (preCheckPos >= 0) {
            T preItem = mData.get(preCheckPos);
            preItem.setRadioButtonChecked(false);
            update(preCheckPos);
        }

        if (mRadioCheckPos >= 0) {
            T curItem = mData.get(newCheckPos);
            curItem.setRadioButtonChecked(true);
            update(newCheckPos);
        }
    }

    /**
     * Inner class so its listener can reach the adapter's click listeners and selection state.
     */
    final class MotoRadioViewHolder extends MotoListViewHolder<T> {
        public MotoRadioViewHolder(@NonNull View itemView, MotoListAttrs attr) {
            super(itemView, attr, new OnItemOpListener() {
                @Override
                public void onItemClicked(int position, MotoListData data, View itemView) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(position, data, itemView);
                    }
                    // Runs after the outside listener, so that listener still sees the previous
                    // item from findCheckedRadioItem.
                    updateRadioButtonStatus(position);
                }

                @Override
                public boolean onItemLongClicked(int position, MotoListData data, View itemView) {
                    if (mOnItemLongClickListener != null) {
                        return mOnItemLongClickListener.onItemLongClicked(position, data, itemView);
                    }
                    return false;
                }
            });
        }

        @Override
        public void bindChildData(int position, T data) {
            // Looked up on every bind because the base holder inflates a new start widget each
            // time.
            MaterialRadioButton radioButton = itemView.findViewById(R.id.radio_button);
            radioButton.setChecked(data.isRadioButtonChecked());
        }
    }
}
