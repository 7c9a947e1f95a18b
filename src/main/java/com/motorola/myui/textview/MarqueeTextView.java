/*
 * A text view held to one line with marquee ellipsizing. Every constructor runs init, and the
 * setSingleLine and setEllipsize overrides throw away their arguments, so later calls or XML
 * attributes cannot turn either off.
 */
package com.motorola.myui.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewDebug;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    /**
     * Like the other constructors this one calls init(), so single line and marquee are
     * set here.
     */
    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //init single line
        setSingleLine(true);
        //init marquee ellipsize
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(true);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    @ViewDebug.ExportedProperty(category = "focus")
    @Override
    public boolean isFocused() {
        // Reports focus even when another view has it, because TextView only runs a marquee while
        // the view is focused or selected.
        return true;
    }
}
