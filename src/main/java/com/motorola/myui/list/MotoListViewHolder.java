/*
 * Binds one list row: the constructor looks up the row's child views and copies tint and size
 * settings from the list attributes, and bindData then fills those views from one data item each
 * time the row is shown. Clicks and long-clicks on the whole row go to the listener given at
 * construction, which may be null. The custom start and end layout resources must be set before
 * bindData for those widgets to appear. Subclasses add per-item work in bindChildData, which
 * bindData calls last.
 */
package com.motorola.myui.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.myui.R;

public class MotoListViewHolder<T extends MotoListData> extends RecyclerView.ViewHolder {
    /**
     * Upper bound in pixels for both icon sizes, read from the list icon dimension.
     */
    private final int mMotoIconSize;
    /**
     * Layout resource inflated into the start custom slot on every bind; 0 hides the slot.
     */
    private int mCustomStartLayoutRes = 0;
    private int mCustomEndLayoutRes = 0;

    private final FrameLayout mCustomStartRoot;
    private final FrameLayout mCustomEndRoot;
    private final FrameLayout mStartIconRoot;
    private final AppCompatImageView mStartIcon;
    private final FrameLayout mEndiIconRoot;
    private final AppCompatImageView mEndIcon;

    private final Space mContentStartSpace;
    private final Space mContentEndSpace;
    private final TextView mTitle;
    private final TextView mSummary;

    private final ColorStateList mStartIconTintList;
    private final ColorStateList mEndIconTintList;

    /**
     * Requested icon sizes in pixels, where 0 keeps the size from the row layout; bindData lowers
     * them to mMotoIconSize and keeps the lowered value.
     */
    private int mStartIconSize = 0;
    private int mEndIconSize = 0;

    private final OnItemOpListener mOnItemOpListener;

    protected MotoListViewHolder(@NonNull View itemView, MotoListAttrs attr, OnItemOpListener opLsn) {
        super(itemView);
        Context context = itemView.getContext();
        Resources res = context.getResources();
        mMotoIconSize = res.getDimensionPixelSize(R.dimen.moto_list_icon_size);

        mOnItemOpListener = opLsn;

        mCustomStartRoot = itemView.findViewById(R.id.custom_start_widget_root);
        mCustomEndRoot = itemView.findViewById(R.id.custom_end_widget_root);

        mStartIconRoot = itemView.findViewById(R.id.start_icon_root);
        mStartIcon = itemView.findViewById(R.id.start_icon);
        mEndiIconRoot = itemView.findViewById(R.id.end_icon_root);
        mEndIcon = itemView.findViewById(R.id.end_icon);

        mContentStartSpace = itemView.findViewById(R.id.content_start_space);
        mContentEndSpace = itemView.findViewById(R.id.content_end_space);

        mTitle = itemView.findViewById(R.id.title);
        mSummary = itemView.findViewById(R.id.summary);

        mStartIconTintList = attr.getStartIconTintList();
        mEndIconTintList = attr.getEndIconTintList();
        mStartIconSize = attr.getStartIconSize();
        mEndIconSize = attr.getEndIconSize();
    }

    protected void setStartCustomLayoutRes(int resId) {
        mCustomStartLayoutRes = resId;
    }

    protected void setEndCustomLayoutRes(int resId) {
        mCustomEndLayoutRes = resId;
    }

    protected void bindData(int position, T data) {
        // A null item returns before any view is touched, so a recycled row keeps whatever its
        // previous bind showed.
        if (data == null) {
            return;
        }

        // The lambdas capture position and data at bind time, so callbacks report the values from
        // this row's latest bind.
        itemView.setOnClickListener(v -> {
            if (mOnItemOpListener != null) {
                mOnItemOpListener.onItemClicked(position, data, itemView);
            }
        });
        itemView.setOnLongClickListener(v -> {
            if (mOnItemOpListener != null) {
                return mOnItemOpListener.onItemLongClicked(position, data, itemView);
            }
            return false;
        });

        mTitle.setText(data.getTitle());

        String summaryText = data.getSummary();
        // A null or empty summary hides the summary view so the title is laid out alone.
        if (TextUtils.isEmpty(summaryText)) {
            mSummary.setVisibility(View.GONE);
        } else {
            mSummary.setVisibility(View.VISIBLE);
            mSummary.setText(summaryText);
        }

        // The widget is inflated again on every bind; removeAllViews keeps the slot at one child,
        // and attachToRoot false lets the FrameLayout supply layout params without adding the view
        // twice.
        if (mCustomStartLayoutRes != 0) {
            mCustomStartRoot.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            View customWidget = inflater.inflate(mCustomStartLayoutRes, mCustomStartRoot, false);
            mCustomStartRoot.removeAllViews();
            mCustomStartRoot.addView(customWidget);
        } else {
            mCustomStartRoot.setVisibility(View.GONE);
        }

        Drawable startIcon = data.getStartIconDrawable();
        if (startIcon != null) {
            mStartIconRoot.setVisibility(View.VISIBLE);
            if (mStartIconTintList != null) {
                startIcon.setTintList(mStartIconTintList);
            }
            // Size 0 keeps the layout's icon size; for example, a requested 60 px with a 48 px
            // list icon size becomes 48, and the field keeps 48 for later binds.
            if (mStartIconSize != 0) {
                // Limit to the default list icon size
                if (mStartIconSize > mMotoIconSize) {
                    mStartIconSize = mMotoIconSize;
                }
                ViewGroup.LayoutParams params = mStartIcon.getLayoutParams();
                params.width = mStartIconSize;
                params.height = mStartIconSize;
                mStartIcon.setLayoutParams(params);
            }
            mStartIcon.setImageDrawable(startIcon);
        } else {
            mStartIconRoot.setVisibility(View.GONE);
        }

        // A custom end widget takes the end slot, so the end icon stays hidden even when the item
        // has one.
        boolean hasCustomEnd = (mCustomEndLayoutRes != 0);
        if (hasCustomEnd) {
            mCustomEndRoot.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            View customWidget = inflater.inflate(mCustomEndLayoutRes, mCustomEndRoot, false);
            mCustomEndRoot.removeAllViews();
            mCustomEndRoot.addView(customWidget);
        } else {
            mCustomEndRoot.setVisibility(View.GONE);
        }

        Drawable endIcon = data.getEndIconDrawable();
        if (!hasCustomEnd && (endIcon != null)) {
            mEndiIconRoot.setVisibility(View.VISIBLE);
            if (mEndIconTintList != null) {
                endIcon.setTintList(mEndIconTintList);
            }
            if (mEndIconSize != 0) {
                // Limit to the default list icon size
                if (mEndIconSize > mMotoIconSize) {
                    mEndIconSize = mMotoIconSize;
                }
                ViewGroup.LayoutParams params = mEndIcon.getLayoutParams();
                params.width = mEndIconSize;
                params.height = mEndIconSize;
                mEndIcon.setLayoutParams(params);
            }
            mEndIcon.setImageDrawable(endIcon);
        } else {
            mEndiIconRoot.setVisibility(View.GONE);
        }

        // Runs after all shared views are set, so subclasses can rely on the custom widgets
        // already being inflated.
        bindChildData(position, data);
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    protected void bindChildData(int position, T data) {
    }
}
