/*
 * A ScrollView whose height is capped by the maxScrollHeight attribute, in pixels, read once at
 * construction. When the cap is positive, onMeasure replaces the parent's height spec with AT_MOST
 * of the cap, so short content shrinks the view and taller content scrolls.
 */
package com.motorola.tools.myui.privacypermissiondialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.motorola.tools.myui.R;

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight = 0;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        // getDimensionPixelSize rounds to whole pixels, and the value stays 0 when the attribute
        // is absent, which turns capping off.
        maxHeight = ta.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxScrollHeight, maxHeight);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent's offered size is discarded, so a parent offering 300px with a cap of 500
            // still lets the view measure up to 500.
            if (maxHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
