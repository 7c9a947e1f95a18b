/*
 * A LinearLayout that caps its height in pixels at a limit read from the maxLinearHeight
 * attribute, which is 0 when unset. onMeasure clamps the offered height to that limit and forces
 * EXACTLY mode before LinearLayout measures its children.
 */
package com.motorola.tools.myui.privacypermissiondialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.motorola.tools.myui.R;

class MaxHeightLinearLayout extends LinearLayout {
    private int maxHeight = 0;

    public MaxHeightLinearLayout(Context context) {
        this(context, null);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLinearLayout);
        // getDimensionPixelOffset truncates to whole pixels, and the value stays 0 when the
        // attribute is absent.
        maxHeight = ta.getDimensionPixelOffset(R.styleable.MaxHeightLinearLayout_maxLinearHeight, maxHeight);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // For example, an offer of 800px with a limit of 500 measures the layout at exactly 500,
        // even if its children need less; with a limit of 0 the height becomes 0.
        if (heightSize > maxHeight) {
            heightSize = maxHeight;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
