// Stand-in for AOSP setupcompat's PartnerCustomizationLayout (no artifact is served): the setup
// wizard's page frame. It stacks its children and keeps a footer bar under them, reached through
// getMixin(FooterBarMixin.class).
package com.google.android.setupcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.setupcompat.template.FooterBarMixin;
import com.google.android.setupcompat.template.Mixin;

public class PartnerCustomizationLayout extends LinearLayout {
    private final FooterBarMixin footerBarMixin;

    public PartnerCustomizationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        footerBarMixin = new FooterBarMixin(this);
    }

    @SuppressWarnings("unchecked")
    public <M extends Mixin> M getMixin(Class<M> cls) {
        // Only the footer bar here; the library also holds status and navigation bar mixins.
        return cls.isInstance(footerBarMixin) ? (M) footerBarMixin : null;
    }
}
