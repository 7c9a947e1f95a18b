/*
 * Builds a modal dialog with no title bar from a fixed layout, showing a set title and message, a
 * note whose wording depends on the only-permission flag, and a positive and a negative button.
 * Callers chain the setters before the dialog is shown. onCreate copies the stored texts and flag
 * into the views once, while the button lambdas read the listener fields only at click time. Each
 * button runs its listener, if one is set, and then dismisses the dialog.
 */
package com.motorola.tools.myui.ctadialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.motorola.tools.myui.R;

public class MotoCtaBasicDialog extends AppCompatDialog {
    @Nullable
    private CharSequence positiveButtonText = null;
    @Nullable
    private DialogInterface.OnClickListener positiveButtonClickListener = null;
    @Nullable
    private CharSequence negativeButtonText = null;
    @Nullable
    private DialogInterface.OnClickListener negativeButtonClickListener = null;
    private boolean isOnlyPermission = false;

    /**
     * A theme id is checked only when it is not -1 and both its top byte and its second byte are
     * nonzero; -1 needs its own test because 0xFFFFFFFF passes both masks. The theme must then
     * resolve myui_color_primary to a nonzero color, or construction fails.
     */
    MotoCtaBasicDialog(Context context, int themeResId) {
        super(context, themeResId);

        // Window features have to be requested before setContentView adds content, so this runs
        // here rather than in onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Throw exception when the themeId don't match.
        if (themeResId != -1 &&
                ((themeResId & 0xFF000000) != 0) && ((themeResId & 0x00FF0000) != 0)) {
            final TypedArray a =
                    getContext().obtainStyledAttributes(new int[] {R.attr.myui_color_primary});
            final int myuiColorPrimary = a.getColor(0, 0);
            // The color was already copied out, so the array can be returned to its pool.
            a.recycle();
            if (myuiColorPrimary == 0) {
                throw new IllegalStateException("The theme id must be "
                        + "Theme.MyUI.DayNight.Dialog.Alert(or descendant)");
            }
        }
    }

    MotoCtaBasicDialog(Context context) {
        this(context, R.style.MotoCta_Dialog_Advance_DayNight);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // In edge-to-edge mode the decor view keeps its left, top and right padding but gets
        // bottom padding equal to the system bars' bottom inset. The insets are returned unchanged
        // so child views still receive them.
        if (CommonUtils.isEnableEdgeToEdge(getContext()) &&
                getWindow() != null) {
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
                Insets navigationBarInset = insets
                        .getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                        v.getPaddingRight(), navigationBarInset.bottom);
                return insets;
            });
        }
        setContentView(R.layout.cta_basic_dialog);
        initView();
    }

    /**
     * Each view is null-checked, so a layout without one of these ids just skips that part.
     */
    private void initView() {
        TextView alertTitle = findViewById(R.id.alertTitle);
        TextView message = findViewById(R.id.message);
        TextView buttonMessage = findViewById(R.id.button_message);
        Button positiveButton = findViewById(android.R.id.button1);
        Button negativeButton = findViewById(android.R.id.button2);

        if (alertTitle != null) {
            alertTitle.setText(R.string.use_basic_title);
        }

        if (message != null) {
            message.setText(R.string.basic_message_content);
        }

        if (buttonMessage != null) {
            // The flag is read only here, so setOnlyPermission must come before onCreate. True
            // picks the basic-page text, and false picks the variant that mentions privacy.
            buttonMessage.setText(isOnlyPermission ?
                    R.string.button_message_for_basic_page :
                    R.string.button_message_for_basic_page_with_privacy);
        }

        if (positiveButton != null) {
            // With no custom text the button says agree. Text set after onCreate is stored but
            // never shown.
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
            } else {
                positiveButton.setText(R.string.agree);
            }
            // The listener field is read on each click, so a listener swapped in after onCreate is
            // still used. The dialog dismisses even when no listener is set.
            positiveButton.setOnClickListener(view -> {
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                MotoCtaBasicDialog.this.dismiss();
            });
        }

        if (negativeButton != null) {
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
            } else {
                negativeButton.setText(R.string.exit_app);
            }
            negativeButton.setOnClickListener(view -> {
                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                MotoCtaBasicDialog.this.dismiss();
            });
        }
    }

    MotoCtaBasicDialog setPositiveButton(@StringRes int textId,
                                         DialogInterface.OnClickListener listener) {
        // The string is resolved now through the dialog's context, so an unknown id throws
        // Resources.NotFoundException here.
        positiveButtonText = getContext().getString(textId);
        positiveButtonClickListener = listener;
        return this;
    }

    MotoCtaBasicDialog setPositiveButton(CharSequence text,
                                         DialogInterface.OnClickListener listener) {
        // text must not be null, since toString is called on it.
        positiveButtonText = text.toString();
        positiveButtonClickListener = listener;
        return this;
    }

    /**
     * Only the listener is replaced and any earlier text stays. Passing null leaves a button that
     * just dismisses.
     */
    MotoCtaBasicDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        positiveButtonClickListener = listener;
        return this;
    }

    MotoCtaBasicDialog setNegativeButton(@StringRes int textId,
                                         DialogInterface.OnClickListener listener) {
        negativeButtonText = getContext().getString(textId);
        negativeButtonClickListener = listener;
        return this;
    }

    MotoCtaBasicDialog setNegativeButton(CharSequence text,
                                         DialogInterface.OnClickListener listener) {
        negativeButtonText = text.toString();
        negativeButtonClickListener = listener;
        return this;
    }

    MotoCtaBasicDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        negativeButtonClickListener = listener;
        return this;
    }

    /**
     * Takes effect only if called before the dialog is first created.
     */
    MotoCtaBasicDialog setOnlyPermission(boolean fromPermission) {
        isOnlyPermission = fromPermission;
        return this;
    }
}
