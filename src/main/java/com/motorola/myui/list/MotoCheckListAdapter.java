/*
 * Turns the base list adapter into a checklist whose end widget is a fixed checkbox layout. A row
 * click goes first to any user click listener, then toggles the entry's checked flag and requests
 * a rebind, where bindChildData copies the flag onto the checkbox. findCheckedItem collects the
 * entries whose flag is set, in list order.
 */
package com.motorola.myui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.motorola.myui.R;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Adapter of Moto list with checkbox items
 *
 * @hide
 */
public final class MotoCheckListAdapter<T extends MotoCheckListData> extends MotoListAdapter<T>
        implements IMotoCheckList<T> {

    public MotoCheckListAdapter(List<T> data, MotoListAttrs attr) {
        super(data, attr);
        // Must call the super version, because this class overrides setCustomEndWidgetLayout to
        // throw. The checkbox layout can only be set here, and no caller can replace it
        // afterwards.
        super.setCustomEndWidgetLayout(R.layout.moto_custom_widget_checkbox);
    }

    @Override
    public void setData(List<T> data) {
        super.setData(data);
    }

    @Override
    protected MotoListViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent,
            MotoListAttrs attr) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.moto_list_layout_item, parent, false);
        MotoCheckViewHolder mcvh = new MotoCheckViewHolder(itemView, attr);
        // The end layout id is read as each holder is created, so the constructor must already
        // have set it.
        mcvh.setEndCustomLayoutRes(mCustomEndLayoutRes);
        return mcvh;
    }

    @Override
    public boolean add(int position, List<T> data) {
        return super.add(position, data);
    }

    @Override
    public boolean remove(int position) {
        return super.remove(position);
    }

    @Override
    public List<T> findCheckedItem() {
        // Returns a new list in list order; entries whose flag is cleared are left out.
        return mData.stream().filter(MotoCheckListData::isChecked)
                .collect(Collectors.toList());
    }

    @Override
    public void setCustomStartWidgetLayout(int layout) {
        throw new IllegalStateException(
                "Not allowed set custom start widget in from MotoCheckListAdapter");
    }

    @Override
    public void setCustomEndWidgetLayout(int layout) {
        throw new IllegalStateException(
                "Not allowed set custom end widget layout in MotoCheckListAdapter");
    }

    /**
     * Negative positions are ignored. The flag is toggled in place, and update(position) only
     * notifies RecyclerView, so the change shows when the row is rebound.
     */
    private void updateCheckedStatus(int position) {
        if (position >= 0) {
            boolean isChecked = mData.get(position).isChecked();
            mData.get(position).setChecked(!isChecked);
            update(position);
        }
    }

    /* Custom VH */
    final class MotoCheckViewHolder extends MotoListViewHolder<T> {

        public MotoCheckViewHolder(View itemView, MotoListAttrs attr) {
            super(itemView, attr, new OnItemOpListener() {
                @Override
                public void onItemClicked(int position, MotoListData data, View itemView) {
                    if (MotoCheckListAdapter.this.mOnItemClickListener != null) {
                        MotoCheckListAdapter.this.mOnItemClickListener.onItemClicked(position, data,
                                itemView);
                    }

                    // Runs after the user listener, so that listener still sees the entry's
                    // checked state from before this click.
                    MotoCheckListAdapter.this.updateCheckedStatus(position);
                }

                @Override
                public boolean onItemLongClicked(int position, MotoListData data, View itemView) {
                    if (MotoCheckListAdapter.this.mOnItemLongClickListener != null) {
                        // The long-click result is passed back unchanged; without a listener the
                        // click is reported as not consumed.
                        return MotoCheckListAdapter.this.mOnItemLongClickListener.onItemLongClicked(
                                position, data, itemView);
                    }
                    return false;
                }
            });
        }

        @Override
        public void bindChildData(int position, T data) {
            MaterialCheckBox checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setChecked(data.isChecked());
        }
    }
}
