/*
 * Generic RecyclerView adapter over a caller-supplied list of MotoListData entries that also
 * provides the IMotoList operations. The list is held by reference and changed in place by add and
 * remove, each followed by notify calls that keep row positions in step. Holders are built in the
 * protected onCreateViewHolder overload, which subclasses replace; each holder gets the shared
 * attributes and a listener that forwards clicks. Until setData supplies a list, the item count is
 * zero and every add returns false.
 */
package com.motorola.myui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.myui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of Moto list
 *
 * @hide
 */
public class MotoListAdapter<T extends MotoListData> extends RecyclerView.Adapter<MotoListViewHolder<T>> implements
        IMotoList<T> {
    private final MotoListAttrs mAttrList;
    protected int mCustomStartLayoutRes = 0;
    protected int mCustomEndLayoutRes = 0;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Can be null until setData is called; getItemCount treats null as empty, so no row is bound
     * before then.
     */
    protected List<T> mData;

    protected MotoListAdapter(List<T> data, MotoListAttrs attrList) {
        mData = data;
        mAttrList = attrList;
    }

    @NonNull
    @Override
    public MotoListViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same holder kind; the overload carries
        // the attributes to the holder.
        return onCreateViewHolder(parent, mAttrList);
    }

    @Override
    public void onBindViewHolder(@NonNull MotoListViewHolder<T> viewHolder, int position) {
        viewHolder.bindData(position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void setData(List<T> data) {
        // Replaces the reference, not the contents, so later edits the caller makes to its list
        // show up after the next notify.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public boolean add(List<T> data) {
        // Returns false if data was never set, as the null check in add(int, List) would.
        return mData != null && add(mData.size(), data);
    }

    @Override
    public boolean add(T data) {
        if (data == null) {
            return false;
        }

        List<T> addData = new ArrayList<>();
        addData.add(data);
        return add(addData);
    }

    @Override
    public boolean add(int position, List<T> data) {
        if (data == null || data.isEmpty()) {
            return false;
        }

        if (mData == null) {
            return false;
        }

        // Any position at or past the end appends. For example, with 3 items, adding 2 at position
        // 5 puts them at 3 and 4 and reports an insertion of 2 items starting at 3.
        if (position >= mData.size()) {
            mData.addAll(data);
            notifyItemRangeInserted(mData.size() - data.size(), data.size());
        } else {
            mData.addAll(position, data);
            notifyItemRangeInserted(position, data.size());
            // Rows after the insert are rebound so they pick up their new positions. With 5 items
            // and 2 inserted at 1, rows 3 to 6 (4 items) are marked changed.
            notifyItemRangeChanged(position + data.size(), mData.size() - position - data.size());
        }
        return true;
    }

    @Override
    public boolean add(int position, T data) {
        if (data == null) {
            return false;
        }

        List<T> addData = new ArrayList<>();
        addData.add(data);
        return add(position, addData);
    }

    @Override
    public boolean update(T data) {
        if (data == null || mData == null || mData.isEmpty()) {
            return false;
        }

        for (int i = 0; i < mData.size(); i++) {
            // Matches by equals, which MotoListData does not override, so for that class only the
            // same instance is found; the first match wins.
            if (data.equals(mData.get(i))) {
                notifyItemChanged(i, new Object());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean update(int position) {
        if (position < 0 || mData == null || mData.isEmpty() || mData.size() < position) {
            return false;
        }

        notifyItemChanged(position, new Object());
        return true;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public boolean remove(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return false;
        }

        mData.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows that moved up. Removing position 1 from 5 items leaves 4 and marks
        // positions 1 to 3 changed.
        notifyItemRangeChanged(position, mData.size() - position);
        return true;
    }

    @Override
    public List<T> getData() {
        return mData;
    }

    @Override
    public T getDataForPosition(int position) {
        return mData == null ? null : mData.get(position);
    }

    /**
     * Setup the custom layout of the list start widget.
     *
     * @param layout the custom layout of the list start widget
     */
    public void setCustomStartWidgetLayout(int layout) {
        mCustomStartLayoutRes = layout;
    }

    /**
     * Setup the custom layout of the list end widget.
     *
     * @param layout the custom layout of the list end widget
     */
    public void setCustomEndWidgetLayout(int layout) {
        mCustomEndLayoutRes = layout;
    }

    protected MotoListViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent,
                                                       MotoListAttrs attr) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.moto_list_layout_item, parent, false);

        // The click listeners are read on each event, not captured here, so setting them after
        // rows exist still takes effect.
        return new MotoListViewHolder<>(itemView, attr, new OnItemOpListener() {
            @Override
            public void onItemClicked(int position, MotoListData data, View itemView) {
                if (mOnItemClickListener == null) {
                    return;
                }
                mOnItemClickListener.onItemClicked(position, data, itemView);
            }

            @Override
            public boolean onItemLongClicked(int position, MotoListData data, View itemView) {
                if (mOnItemLongClickListener == null) {
                    return false;
                }
                return mOnItemLongClickListener.onItemLongClicked(position, data, itemView);
            }
        });
    }
}
