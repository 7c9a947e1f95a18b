/*
 * A Material button whose text always stays on one line and scrolls as a marquee. It reports
 * itself as focused, so the marquee can run without the button holding real input focus.
 */
package com.motorola.myui.button;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewDebug;

import com.google.android.material.button.MaterialButton;

/**
 * Every constructor calls init(), and the overrides below still force single line and
 * marquee whenever a setter is called.
 */
public class MarqueeMaterialButton extends MaterialButton {
    public MarqueeMaterialButton(Context context) {
        super(context);
        init();
    }

    public MarqueeMaterialButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MarqueeMaterialButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    @Override // android.widget.TextView
    public void setSingleLine(boolean z) {
        // The argument is ignored, so even setSingleLine(false) keeps the text on one line.
        super.setSingleLine(true);
    }

    @Override // android.widget.TextView
    public void setEllipsize(TextUtils.TruncateAt truncateAt) {
        super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    @Override // android.view.View
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() {
        // TextView runs a marquee only while the view is focused or selected. Always returning
        // true keeps the text scrolling, but anything else that reads this value will also see the
        // button as focused.
        return true;
    }
}
