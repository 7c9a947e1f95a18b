// Stand-in for AOSP setupcompat's FooterButton (no artifact is served): text, click listener, type
// and style of a button in the setup page's footer bar.
package com.google.android.setupcompat.template;

import android.content.Context;
import android.view.View;

public class FooterButton {
    final CharSequence text;
    final View.OnClickListener listener;
    final int buttonType;
    final int theme;

    private FooterButton(CharSequence text, View.OnClickListener listener, int buttonType, int theme) {
        this.text = text;
        this.listener = listener;
        this.buttonType = buttonType;
        this.theme = theme;
    }

    public @interface ButtonType {
        int SKIP = 5;
    }

    public static class Builder {
        private final Context context;
        private CharSequence text;
        private View.OnClickListener listener;
        private int buttonType;
        private int theme;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setText(int text) {
            this.text = context.getText(text);
            return this;
        }

        public Builder setListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setButtonType(int buttonType) {
            this.buttonType = buttonType;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public FooterButton build() {
            return new FooterButton(text, listener, buttonType, theme);
        }
    }
}
