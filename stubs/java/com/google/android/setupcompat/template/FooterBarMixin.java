// Stand-in for AOSP setupcompat's FooterBarMixin (no artifact is served): the footer bar of a
// setup page; setting its secondary button shows that button at the bottom of the page.
package com.google.android.setupcompat.template;

import android.view.ViewGroup;
import android.widget.Button;

public class FooterBarMixin implements Mixin {
    private final ViewGroup layout;
    private FooterButton secondaryButton;
    private Button secondaryButtonView;

    public FooterBarMixin(ViewGroup layout) {
        this.layout = layout;
    }

    public FooterButton getSecondaryButton() {
        return secondaryButton;
    }

    public void setSecondaryButton(FooterButton footerButton) {
        if (secondaryButtonView != null) {
            layout.removeView(secondaryButtonView);
        }
        secondaryButton = footerButton;
        secondaryButtonView = new Button(layout.getContext(), null, 0, footerButton.theme);
        secondaryButtonView.setText(footerButton.text);
        secondaryButtonView.setOnClickListener(footerButton.listener);
        // Appended as the page's last child; the library places it in its footer bar.
        layout.addView(secondaryButtonView);
    }
}
