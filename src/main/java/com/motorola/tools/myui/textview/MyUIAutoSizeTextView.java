package com.motorola.tools.myui.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.motorola.tools.myui.R;

/**
 * <p>A TextView whose height is limited to a configured maximum.</p>
 *
 * <p>If the TextView's measured height is greater than the defined max height,
 * this class will do the following once:
 * <ul>
 *   <li>1. Enable uniform text size auto sizing
 *          {@code setAutoSizeTextTypeUniformWithConfiguration(...)} with the
 *          configured min size, max size and step granularity.</li>
 *   <li>2. Fix the layout-params' height to the max height.</li>
 * </ul>
 *
 * <p>Auto sizing is only enabled when all four attributes are set.</p>
 */
public class MyUIAutoSizeTextView extends AppCompatTextView {

    private static final String TAG = "MyUIAutoSizeTextView";
    private static final boolean DEBUG = false;
    /**
     * Negative sentinel: a dimension attribute left unset keeps this value, and init treats any
     * negative value as "not configured".
     */
    private static final float DEFAULT_SIZE = -1;

    /**
     * Set once in init and never changed afterwards; when false, onMeasure measures exactly like a
     * plain text view.
     */
    private boolean mIsEnableAutoSize = false;

    /**
     * Latches true on the first overflow and is never cleared, so auto sizing and the height clamp
     * are applied at most once per view instance.
     */
    private boolean mIsInAutoSizeMode = false;

    private float mMinTextSizeInPx;
    private float mMaxTextSizeInPx;
    private float mStepGranularityInPx;
    private float mMaxHeightInPx;

    public MyUIAutoSizeTextView(Context context, AttributeSet attr) {
        super(context, attr);
        init(attr);
    }

    public MyUIAutoSizeTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(attr);
    }

    public MyUIAutoSizeTextView(Context context) {
        this(context, null);
    }

    private void init(AttributeSet attr) {
        TypedArray a = getContext().obtainStyledAttributes(attr,
                R.styleable.MyUIAutoSizeTextView);

        // Get attrs
        mMinTextSizeInPx = a.getDimension(
                R.styleable.MyUIAutoSizeTextView_myuiAutoSizeMinTextSize, DEFAULT_SIZE);
        mMaxTextSizeInPx = a.getDimension(
                R.styleable.MyUIAutoSizeTextView_myuiAutoSizeMaxTextSize, DEFAULT_SIZE);
        mStepGranularityInPx = a.getDimension(
                R.styleable.MyUIAutoSizeTextView_myuiAutoSizeStepGranularity, DEFAULT_SIZE);
        mMaxHeightInPx = a.getDimension(
                R.styleable.MyUIAutoSizeTextView_myuiAutoSizeMaxHeight, DEFAULT_SIZE);

        // A step or min size that rounds to zero whole pixels leaves auto sizing disabled, since
        // the platform configuration rejects non-positive values.
        if ((int) (mMinTextSizeInPx + 0.5f) > 0 && mMaxTextSizeInPx >= 0f &&
                (int) (mStepGranularityInPx + 0.5f) > 0 && mMaxHeightInPx >= 0f) {
            mIsEnableAutoSize = true;
        }

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        debug("onMeasure start ******************************************** " +
                logWidget());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Mode bits live in the top two bits of the measure spec
        debug("onMeasure widthMode: " + (widthMode >>> 30) +
                ", widthSize: " + widthSize +
                ", heightMode: " + (heightMode >>> 30) +
                ", heightSize: " + heightSize);
        debug("onMeasure after measure size: width: " + getMeasuredWidth() +
                ", height: " + getMeasuredHeight() +
                ", state: " + String.format("0x%x", getMeasuredState()));

        // Rounds to the nearest pixel rather than truncating, e.g. 47.6px becomes 48 and 47.4px
        // becomes 47.
        int maxHeight = (int) (mMaxHeightInPx + 0.5f);

        debug("onMeasure maxHeight: " + maxHeight);

        if (mIsEnableAutoSize) {
            // Compares the first, unconstrained measurement against the limit; text that already
            // fits leaves the view untouched.
            if (getMeasuredHeight() > maxHeight && !mIsInAutoSizeMode) {
                mIsInAutoSizeMode = true;

                // Rounded to whole pixels because the uniform auto-size configuration takes int
                // values.
                int minSizeInPx = (int) (mMinTextSizeInPx + 0.5f);
                int maxSizeInPx = (int) (mMaxTextSizeInPx + 0.5f);
                int stepSizeInPx = (int) (mStepGranularityInPx + 0.5f);

                // Enable auto size mode
                setAutoSizeTextTypeUniformWithConfiguration(minSizeInPx, maxSizeInPx,
                        stepSizeInPx, TypedValue.COMPLEX_UNIT_PX);

                // Update layout params
                ViewGroup.LayoutParams lp = getLayoutParams();
                // Assumes the view is attached to a parent and has layout params; a view with null
                // params fails here.
                lp.height = maxHeight;
                // Fixing the params height makes later layout passes request exactly maxHeight
                // from the parent.
                setLayoutParams(lp);

                // Re-measure
                super.onMeasure(widthMeasureSpec,
                        heightMode != MeasureSpec.EXACTLY
                                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                                : MeasureSpec.makeMeasureSpec(maxHeight, heightMode));

                debug("onMeasure after auto size measure size: width: " + getMeasuredWidth() +
                        ", height: " + getMeasuredHeight() +
                        ", state: " + String.format("0x%x", getMeasuredState()));
            }
        }
    }

    private String logWidget() {
        StringBuilder sb = new StringBuilder("{");
        int id = getId();
        sb.append("#");
        if (id != NO_ID) {
            try {
                final Resources r = getContext().getResources();
                sb.append(Integer.toHexString(id));
                sb.append(" ");
                String typename = r.getResourceTypeName(id);
                String entryname = r.getResourceEntryName(id);
                sb.append("@");
                sb.append(typename);
                sb.append("/");
                sb.append(entryname);
            } catch (Resources.NotFoundException e) {
                sb.append(" resource not found ");
            }
        }
        sb.append("}");
        return sb.toString();
    }

    private static void debug(String m) {
        if (DEBUG) {
            Log.i(TAG, m);
        }
    }
}
