/*
 * Builds and shows a consent dialog that lists an app's basic and advanced permission
 * descriptions, with an optional privacy-agreement paragraph, a button hint and two action
 * buttons. Callers configure it through chained setters that only store values in fields, and then
 * show it. During onCreate the dialog picks a layout, and initView reads those fields once to fill
 * the views. Later setter calls therefore do not change views that are already built. When both
 * permission groups are set, declining does not close the dialog straight away; it opens a second,
 * basic-only dialog and dismisses this one once that dialog is dismissed.
 */
package com.motorola.tools.myui.ctadialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.motorola.tools.myui.R;
import com.motorola.tools.myui.common.SystemUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MotoCtaDialog extends AppCompatDialog {
    /**
     * These values are passed as the "which" argument to the caller's button listeners; the first
     * dialog reports BUTTON_POSITIVE or BUTTON_NEGATIVE, and the follow-up basic-only dialog
     * reports the "2" variants.
     */
    public static final int BUTTON_NEGATIVE = -100;
    public static final int BUTTON_NEGATIVE2 = -101;
    public static final int BUTTON_POSITIVE = -102;
    public static final int BUTTON_POSITIVE2 = -103;
    /**
     * Holds the context exactly as passed in, because getContext() on a dialog returns a
     * theme-wrapped context; startShowBasicDialog builds the follow-up dialog from this one.
     */
    private Context mActivityContext;
    private int appIcon = 0;
    private CharSequence title = null;
    private CharSequence appName = null;
    private CharSequence privacyContent = null;
    private CharSequence privacyFileName = null;
    private View.OnClickListener privacyClickListener = null;
    private boolean isOnlyPermission = false;
    private CharSequence permissionHeaderDesc = null;
    /**
     * Both maps are LinkedHashMaps, so views are added in insertion order; the setters insert
     * entries sorted by key to make that order ascending.
     */
    private final Map<Integer, CharSequence> basicPermissionDescMap = new LinkedHashMap<>();
    private final Map<Integer, CharSequence> advancePermissionDescMap = new LinkedHashMap<>();
    private CharSequence permissionSupplementDesc = null;
    private CharSequence buttonMessage = null;
    private String positiveButtonText = null;
    private DialogInterface.OnClickListener positiveButtonClickListener = null;
    private String negativeButtonText = null;
    private DialogInterface.OnClickListener negativeButtonClickListener = null;
    private LinearLayout mContentView;
    private TextView mButtonMessageView;
    /**
     * Link colour for privacy spans, resolved in onCreate; it stays 0 until then.
     */
    private int mPrimaryColor = 0;

    public MotoCtaDialog(Context context, int theme) {
        super(context, theme);

        mActivityContext = context;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The check runs only for values whose top two bytes are both nonzero, which is the
        // package and type layout of an Android resource id. It resolves myui_color_primary from
        // the themed context and rejects themes that leave it unset (0). An id such as 0 or -1
        // skips the check.
        if (theme != -1
                && (theme & 0xFF000000) != 0
                && (theme & 0x00FF0000) != 0) {
            TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.myui_color_primary});
            int color = a.getColor(0, 0);
            a.recycle();
            if (color == 0) {
                throw new IllegalStateException("The alert dialog theme must be "
                        + "MotoCtaAppTheme.Dialog.Alert.DayNight (or descendant)");
            }
        }
    }

    public MotoCtaDialog(Context context) {
        // Uses the library's full-screen DayNight style, which passes the primary-colour check
        // above.
        this(context, R.style.MotoCta_Dialog_Full_DayNight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With edge-to-edge enabled, the bottom system-bar inset becomes the decor view's bottom
        // padding so the buttons are not drawn under the navigation bar; left, top and right
        // padding are kept.
        if (CommonUtils.isEnableEdgeToEdge(getContext()) && getWindow() != null) {
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (view, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), systemBars.bottom);
                return insets;
            });
        }

        TypedArray attr = getContext().obtainStyledAttributes(new int[]{R.attr.myui_color_primary});
        // Falls back to the library link colour when the theme does not define myui_color_primary.
        mPrimaryColor = attr.getColor(0, getContext().getColor(R.color.cta_dialog_message_link_color));
        attr.recycle();

        // Desktop mode is tested first, so a desktop window gets the standard layout even if it is
        // also landscape or multi-window. Otherwise the cover display, landscape or multi-window
        // mode selects the alternative layout.
        if (SystemUtils.isDesktopMode(getContext())) {
            setContentView(R.layout.cta_dialog);
        } else if (SystemUtils.isCliDisplay(getContext()) || SystemUtils.isLandscape(getContext()) ||
                SystemUtils.isInMultiMode(getContext())) {
            setContentView(R.layout.cta_dialog_other);
        } else {
            setContentView(R.layout.cta_dialog);
        }
        // initView must run after setContentView, because it looks up views from the chosen
        // layout; it throws if no permission map was set before show().
        initView();
    }

    public MotoCtaDialog setAppIcon(int resId) {
        this.appIcon = resId;
        return this;
    }

    public MotoCtaDialog setDialogTitle(@StringRes int resId) {
        this.title = getContext().getString(resId);
        return this;
    }

    public MotoCtaDialog setDialogTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public MotoCtaDialog setAppName(CharSequence appName) {
        this.appName = appName;
        return this;
    }

    public MotoCtaDialog setAppName(@StringRes int resId) {
        this.appName = getContext().getString(resId);
        return this;
    }

    public MotoCtaDialog setPrivacyDescription(CharSequence content) {
        this.privacyContent = content;
        return this;
    }

    public MotoCtaDialog setPrivacyFileName(@StringRes int resId) {
        this.privacyFileName = getContext().getString(resId);
        return this;
    }

    public MotoCtaDialog setPrivacyFileName(CharSequence name) {
        this.privacyFileName = name;
        return this;
    }

    public MotoCtaDialog setOnClickPrivacyListener(View.OnClickListener listener) {
        this.privacyClickListener = listener;
        return this;
    }

    public MotoCtaDialog setOnlyPermission(boolean flag) {
        this.isOnlyPermission = flag;
        return this;
    }

    public MotoCtaDialog setPermissionHeaderDesc(@StringRes int resId) {
        this.permissionHeaderDesc = getContext().getString(resId);
        return this;
    }

    public MotoCtaDialog setPermissionHeaderDesc(CharSequence permissions) {
        this.permissionHeaderDesc = permissions;
        return this;
    }

    /**
     * Each map is copied entry by entry in ascending key order. For example, {3:"c", 1:"a"} is
     * stored as 1 then 3. Repeated calls add new keys after the existing ones, while an existing
     * key gets a new value but keeps its place. A null map leaves that group unchanged.
     */
    public MotoCtaDialog setPermissionDescriptionMap(Map<Integer, CharSequence> basicPermissions,
                                                     Map<Integer, CharSequence> advancePermissions) {
        if (basicPermissions != null) {
            basicPermissions.entrySet().stream()
                    .sorted(Comparator.comparingInt(Map.Entry::getKey))
                    .forEach(entry -> this.basicPermissionDescMap.put(entry.getKey(), entry.getValue()));
        }
        if (advancePermissions != null) {
            advancePermissions.entrySet().stream()
                    .sorted(Comparator.comparingInt(Map.Entry::getKey))
                    .forEach(entry -> this.advancePermissionDescMap.put(entry.getKey(), entry.getValue()));
        }
        return this;
    }

    /**
     * Works like setPermissionDescriptionMap, but each value is a string resource id, resolved at
     * call time.
     */
    public MotoCtaDialog setPermissionDescriptionResMap(Map<Integer, Integer> basicPermissions,
                                                        Map<Integer, Integer> advancePermissions) {
        if (basicPermissions != null) {
            basicPermissions.entrySet().stream()
                    .sorted(Comparator.comparingInt(Map.Entry::getKey))
                    .forEach(entry -> this.basicPermissionDescMap.put(entry.getKey(), getContext().getString(entry.getValue())));
        }
        if (advancePermissions != null) {
            advancePermissions.entrySet().stream()
                    .sorted(Comparator.comparingInt(Map.Entry::getKey))
                    .forEach(entry -> this.advancePermissionDescMap.put(entry.getKey(), getContext().getString(entry.getValue())));
        }
        return this;
    }

    public MotoCtaDialog setPermissionSupplementDesc(CharSequence supplement) {
        this.permissionSupplementDesc = supplement;
        return this;
    }

    public MotoCtaDialog setPermissionSupplementDesc(int resId) {
        this.permissionSupplementDesc = getContext().getString(resId);
        return this;
    }

    public MotoCtaDialog setButtonMessage(CharSequence message) {
        this.buttonMessage = message;
        return this;
    }

    public MotoCtaDialog setButtonMessage(@StringRes int resId) {
        this.buttonMessage = getContext().getString(resId);
        return this;
    }

    public MotoCtaDialog setPositiveButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
        this.positiveButtonText = getContext().getString(resId);
        this.positiveButtonClickListener = listener;
        return this;
    }

    /**
     * text must be non-null, since toString() is called on it.
     */
    public MotoCtaDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveButtonText = text.toString();
        this.positiveButtonClickListener = listener;
        return this;
    }

    /**
     * Only replaces the listener; any text set earlier stays, and with none initView uses the
     * default label.
     */
    public MotoCtaDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        this.positiveButtonClickListener = listener;
        return this;
    }

    public MotoCtaDialog setNegativeButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
        this.negativeButtonText = getContext().getString(resId);
        this.negativeButtonClickListener = listener;
        return this;
    }

    public MotoCtaDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeButtonText = text.toString();
        this.negativeButtonClickListener = listener;
        return this;
    }

    public MotoCtaDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        this.negativeButtonClickListener = listener;
        return this;
    }

    public void initView() {
        // At least one permission group is required; the messages, button labels and
        // negative-button flow below all depend on which groups are non-empty.
        if (this.basicPermissionDescMap.isEmpty() && this.advancePermissionDescMap.isEmpty()) {
            throw new IllegalArgumentException("Must set basic permission description map or advance permission description map");
        }

        ImageView appIconView = findViewById(R.id.app_icon);
        TextView titleView = findViewById(android.R.id.title);
        Button positiveBtn = findViewById(android.R.id.button1);
        Button negativeBtn = findViewById(android.R.id.button2);
        mContentView = findViewById(R.id.contentParent);
        mButtonMessageView = findViewById(R.id.button_message);
        Context context = getContext();

        if (appIconView != null && this.appIcon != 0) {
            appIconView.setImageDrawable(AppCompatResources.getDrawable(context, this.appIcon));
        }

        if (titleView != null) {
            // Without an explicit title, the default title string is formatted with the app name,
            // or with an empty string when no name is set.
            if (TextUtils.isEmpty(this.title)) {
                titleView.setText(getContext().getString(R.string.use_full_title,
                        TextUtils.isEmpty(this.appName) ? "" : this.appName));
            } else {
                titleView.setText(this.title);
            }
        }

        if (positiveBtn != null) {
            if (TextUtils.isEmpty(this.positiveButtonText)) {
                positiveBtn.setText(R.string.agree);
            } else {
                positiveBtn.setText(this.positiveButtonText);
            }
            // The positive listener, if any, is called before the dismiss, and the dialog is
            // dismissed whether or not a listener is set.
            positiveBtn.setOnClickListener(v -> {
                if (this.positiveButtonClickListener != null) {
                    this.positiveButtonClickListener.onClick(MotoCtaDialog.this, BUTTON_POSITIVE);
                }
                MotoCtaDialog.this.dismiss();
            });
        }

        if (negativeBtn != null) {
            if (TextUtils.isEmpty(this.negativeButtonText)) {
                // The default label depends on the advanced group: "exit app" when there is no
                // advanced group, "disagree" when there is one.
                negativeBtn.setText(this.advancePermissionDescMap.isEmpty() ?
                        R.string.exit_app : R.string.disagree);
            } else {
                negativeBtn.setText(this.negativeButtonText);
            }
            negativeBtn.setOnClickListener(v -> {
                // With only one group present, declining reports BUTTON_NEGATIVE and closes. With
                // both groups, it opens the basic-only dialog instead, and this dialog stays open
                // until that one is dismissed.
                if (this.basicPermissionDescMap.isEmpty() || this.advancePermissionDescMap.isEmpty()) {
                    if (this.negativeButtonClickListener != null) {
                        this.negativeButtonClickListener.onClick(MotoCtaDialog.this, BUTTON_NEGATIVE);
                    }
                    MotoCtaDialog.this.dismiss();
                } else {
                    startShowBasicDialog(this);
                }
            });
        }

        setButtonMessage();
        // With cancelling and outside touches disabled, the buttons are the only way to close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The privacy paragraph is added only in the full (non permission-only) mode, and it comes
        // before the permission list, which is why these calls run in this order.
        if (!this.isOnlyPermission) {
            addPrivacyDescView(context);
        }
        addPermissionDescriptionView(context);
        addPermissionSupplementView(context);
    }

    private void addPrivacyDescView(Context context) {
        if (this.mContentView == null) {
            return;
        }

        TextView textView = (TextView) LayoutInflater.from(context).inflate(
                R.layout.privacy_agreement_text_view, this.mContentView, false);
        // With no custom content, the text is built from the privacy agreement template and the
        // file name, using the custom name or the default link title, and only that name is made
        // clickable.
        if (TextUtils.isEmpty(this.privacyContent)) {
            String fileName;
            if (TextUtils.isEmpty(this.privacyFileName)) {
                fileName = context.getString(R.string.privacy_file_link_title);
            } else {
                fileName = this.privacyFileName.toString();
            }

            SpannableString text = new SpannableString(context.getString(R.string.privacy_agreement, fileName));

            // indexOf finds the first occurrence, so if the template text contains the name
            // earlier, that earlier text is the part that gets linked. If the name is not found
            // (-1), no span is added and the text is shown without a link.
            int startIndex = text.toString().indexOf(fileName);
            if (startIndex >= 0) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (MotoCtaDialog.this.privacyClickListener != null) {
                            MotoCtaDialog.this.privacyClickListener.onClick(widget);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mPrimaryColor);
                        ds.setUnderlineText(true);
                    }
                };
                text.setSpan(clickableSpan, startIndex, startIndex + fileName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Custom content is restyled only when it is a SpannableString. Each ClickableSpan in
            // it is swapped, in place and with the same range and flags, for a wrapper that keeps
            // the click but uses the primary colour and an underline. Other CharSequence types are
            // shown as given, with no movement method set.
            if (this.privacyContent instanceof SpannableString spannableString) {
                ClickableSpan[] spans = spannableString.getSpans(0, privacyContent.length(), ClickableSpan.class);
                if (spans != null && spans.length > 0) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    Arrays.stream(spans).forEach(span -> {
                        int start = spannableString.getSpanStart(span);
                        int end = spannableString.getSpanEnd(span);
                        int flags = spannableString.getSpanFlags(span);
                        // Spans that are detached or empty are skipped and keep their original
                        // styling.
                        if (start < 0 || end < 0 || end <= start) {
                            return;
                        }

                        ClickableSpan clickableSpan = new ClickableSpanWrapper(span);
                        spannableString.removeSpan(span);
                        spannableString.setSpan(clickableSpan, start, end, flags);
                    });
                }
            }
            textView.setText(privacyContent);
        }
        // The paragraph is appended to the content container, so it appears in the order in which
        // the add methods are called.
        this.mContentView.addView(textView);
    }

    private void addPermissionDescriptionView(Context context) {
        if (this.mContentView == null) {
            return;
        }
        if (this.basicPermissionDescMap.isEmpty() && this.advancePermissionDescMap.isEmpty()) {
            return;
        }

        // The header line uses the custom header when one is set, and otherwise the default
        // summary string. It is added even if every item later turns out to have an unknown title.
        TextView textView = (TextView) LayoutInflater.from(context).inflate(
                R.layout.permission_summary_text_view, mContentView, false);
        if (!TextUtils.isEmpty(this.permissionHeaderDesc)) {
            textView.setText(this.permissionHeaderDesc);
        } else {
            textView.setText(R.string.permission_summary);
        }
        this.mContentView.addView(textView);
        // Basic items are added before advanced items, each group in its own insertion order.
        if (!this.basicPermissionDescMap.isEmpty()) {
            addPermissionDescriptionView(context, this.basicPermissionDescMap);
        }
        if (!this.advancePermissionDescMap.isEmpty()) {
            addPermissionDescriptionView(context, this.advancePermissionDescMap);
        }
    }

    private void addPermissionDescriptionView(Context context, Map<Integer, CharSequence> permissions) {
        permissions.forEach((key, value) -> {
            // Keys for which PermissionUtils returns -1 have no title and are left out of the list
            // without an error.
            int titleRes = PermissionUtils.getPermissionTitle(key);
            if (titleRes == -1) {
                return;
            }

            View itemView = LayoutInflater.from(context).inflate(R.layout.permission_item, this.mContentView, false);
            TextView title = itemView.findViewById(R.id.permission_title);
            TextView desc = itemView.findViewById(R.id.permission_desc);
            title.setText(titleRes);
            desc.setText(value);
            this.mContentView.addView(itemView);
        });
    }

    /**
     * Adds nothing when the supplement text is null or empty.
     */
    private void addPermissionSupplementView(Context context) {
        if (this.mContentView == null) {
            return;
        }
        if (TextUtils.isEmpty(permissionSupplementDesc)) {
            return;
        }
        TextView textView = (TextView) LayoutInflater.from(context).inflate(
                R.layout.permission_supplement_text_view, mContentView, false);
        textView.setText(this.permissionSupplementDesc);
        this.mContentView.addView(textView);
    }

    private void setButtonMessage() {
        if (this.mButtonMessageView == null) {
            return;
        }
        // A caller-supplied message overrides the automatic choice. Otherwise the string is picked
        // by mode and by which groups are non-empty. For example, full mode with only a basic
        // group selects button_message_for_only_basic_with_privacy. Since initView has already
        // rejected the case where both groups are empty, one of the branches always sets a text.
        if (!TextUtils.isEmpty(this.buttonMessage)) {
            this.mButtonMessageView.setText(this.buttonMessage);
            return;
        }

        if (this.isOnlyPermission) {
            if (!this.basicPermissionDescMap.isEmpty() && !this.advancePermissionDescMap.isEmpty()) {
                this.mButtonMessageView.setText(R.string.button_message_for_complete);
            } else if (!this.basicPermissionDescMap.isEmpty()) {
                this.mButtonMessageView.setText(R.string.button_message_for_only_basic);
            } else if (!this.advancePermissionDescMap.isEmpty()) {
                this.mButtonMessageView.setText(R.string.button_message_for_only_full);
            }
        } else {
            if (!this.basicPermissionDescMap.isEmpty() && !this.advancePermissionDescMap.isEmpty()) {
                this.mButtonMessageView.setText(R.string.button_message_for_complete_with_privacy);
            } else if (!this.basicPermissionDescMap.isEmpty()) {
                this.mButtonMessageView.setText(R.string.button_message_for_only_basic_with_privacy);
            } else if (!this.advancePermissionDescMap.isEmpty()) {
                this.mButtonMessageView.setText(R.string.button_message_for_only_full_with_privacy);
            }
        }
    }

    /**
     * The follow-up dialog shows only the basic group in permission-only mode and carries over the
     * supplement text. Its buttons forward to the original listeners with the "2" codes, and the
     * listeners receive the follow-up dialog rather than this one.
     */
    private void startShowBasicDialog(AppCompatDialog dialog) {
        MotoCtaAdvanceDialog ctaAdvanceDialog = new MotoCtaAdvanceDialog(mActivityContext);
        ctaAdvanceDialog.setIsCtaBasicDialog(true)
                .setOnlyPermission(true)
                .setPermissionDescriptionMap(basicPermissionDescMap)
                .setPermissionSupplementDesc(permissionSupplementDesc)
                .setPositiveButton((dialog1, which) -> {
                    if (this.positiveButtonClickListener != null) {
                        this.positiveButtonClickListener.onClick(dialog1, BUTTON_POSITIVE2);
                    }
                }).setNegativeButton((dialog1, which) -> {
                    if (this.negativeButtonClickListener != null) {
                        this.negativeButtonClickListener.onClick(dialog1, BUTTON_NEGATIVE2);
                    }
                }).setOnDismissListener(dialog1 -> dialog.dismiss());
        // Without a custom message, the follow-up dialog uses the basic-only hint, since it never
        // shows the privacy paragraph.
        if (TextUtils.isEmpty(buttonMessage)) {
            ctaAdvanceDialog.setButtonMessage(R.string.button_message_for_only_basic);
        } else {
            ctaAdvanceDialog.setButtonMessage(this.buttonMessage);
        }
        // The custom header is passed on only when the basic map contains key 1001; otherwise the
        // follow-up dialog uses its own header.
        if (!TextUtils.isEmpty(this.permissionHeaderDesc) &&
                this.basicPermissionDescMap.containsKey(1001)) {
            ctaAdvanceDialog.setPermissionHeaderDesc(this.permissionHeaderDesc);
        }
        ctaAdvanceDialog.show();
    }

    /**
     * Declared as an inner class so it can read the enclosing dialog's mPrimaryColor. It keeps the
     * wrapped span's click behaviour but replaces its look.
     */
    class ClickableSpanWrapper extends ClickableSpan {
        private final ClickableSpan mClickableSpan;

        public ClickableSpanWrapper(ClickableSpan span) {
            this.mClickableSpan = span;
        }

        @Override
        public void onClick(View widget) {
            // The wrapped span comes from getSpans in addPrivacyDescView, so it is normally
            // non-null; the check just avoids calling through a null reference.
            if (mClickableSpan != null) {
                this.mClickableSpan.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mPrimaryColor);
            ds.setUnderlineText(true);
        }
    }
}
