package com.motorola.tools.myui.ctadialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.motorola.tools.myui.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dialog that displays advance CTA permission request content
 */
public class MotoCtaAdvanceDialog extends AppCompatDialog {
    /**
     * 应用名称
     */
    @Deprecated
    private CharSequence appName = null;
    /**
     * 是否基本权限对话框
     */
    private boolean isCtaBasicDialog = false;
    /**
     * 隐私协议介绍
     */
    private CharSequence privacyContent = null;
    /**
     * 隐私协议文件名称
     */
    private CharSequence privacyFileName = null;
    /**
     * 隐私协议点击事件
     */
    private View.OnClickListener privacyClickListener = null;
    /**
     * 是否只需要权限管理页签的设置
     */
    private boolean isOnlyPermission = false;
    /**
     * 是否存在基本权限
     */
    @Deprecated
    private boolean existBasicPermission = false;
    /**
     * 权限重要性信息
     */
    private CharSequence permissionHeaderDesc = null;
    /**
     * 权限集合
     */
    private final Map<Integer, CharSequence> permissionDescMap = new LinkedHashMap<>();
    /**
     * 权限补充描述
     */
    private CharSequence permissionSupplementDesc = null;
    /**
     * 按钮描述消息
     */
    private CharSequence buttonMessage = null;
    /**
     * 同意按钮文字
     */
    private String positiveButtonText = null;
    /**
     * 同意按钮点击事件
     */
    private OnClickListener positiveButtonClickListener = null;
    /**
     * 不同意按钮文字
     */
    private String negativeButtonText = null;
    /**
     * 不同意按钮事件
     */
    private OnClickListener negativeButtonClickListener = null;

    /**
     * Set in initView; every add*View method returns early while it is null.
     */
    private LinearLayout mContentView;
    /**
     * 0 means the theme gave no surface colour, and this value is also what gets applied to the
     * navigation bar.
     */
    private int mDialogBackgroundColor = 0;
    private int mPrimaryColor = 0;

    /**
     * Constructor for advance permission dialog
     *
     * @param context The Context the Dialog is to run it.
     * @param style   The style of dialog window appearance to apply. Passing 0 to use default dialog style.
     * @throws IllegalStateException If the style id does not correspond to the theme style required by the dialog.
     */
    public MotoCtaAdvanceDialog(@NonNull Context context, int style) {
        super(context, style);

        if (context instanceof Activity) {
            setOwnerActivity(((Activity) context));
        }
        TypedValue typedValue = new TypedValue();
        // The third argument asks the theme to resolve references, so resourceId names the final
        // colour resource. It stays 0 when the attribute is absent.
        getContext().getTheme().resolveAttribute(R.attr.myui_color_surface_bright, typedValue, true);
        if (typedValue.resourceId != 0) {
            mDialogBackgroundColor = ContextCompat.getColor(context, typedValue.resourceId);
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // The check runs only when both the top two bytes of the style id are non-zero, as they
        // are in a real resource id. A style that lacks myui_color_primary then fails fast instead
        // of rendering without its colours.
        if (style != -1 && (style & 0xFF000000) != 0 && (style & 0x00FF0000) != 0) {
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{R.attr.myui_color_primary});
            int color = typedArray.getColor(0, 0);
            typedArray.recycle();
            if (color == 0) {
                throw new IllegalStateException("The theme id must be Theme.MyUI.DayNight.Dialog.Alert(or descendant)");
            }
        }
    }

    /**
     * Constructor for advance permission dialog, using the default dialog style
     *
     * @param context The Context the Dialog is to run it.
     */
    public MotoCtaAdvanceDialog(@NonNull Context context) {
        // The default style is expected to define myui_color_primary, so it passes the check in
        // the other constructor.
        this(context, R.style.MotoCta_Dialog_Advance_DayNight);
    }

    /**
     * @deprecated 不需要设置应用名称。
     * @param appName CharSequence信息
     * @return MotoCtaAdvanceDialog展示对象
     */
    @Deprecated
    public MotoCtaAdvanceDialog setAppName(CharSequence appName) {
        this.appName = appName;
        return this;
    }

    /**
     * @deprecated 不需要设置应用名称。
     * @param appName int信息
     * @return MotoCtaAdvanceDialog展示对象
     */
    @Deprecated
    public MotoCtaAdvanceDialog setAppName(int appName) {
        this.appName = getContext().getString(appName);
        return this;
    }

    /**
     * Package-private; it switches the title and the default negative text to the basic-permission
     * wording.
     */
    MotoCtaAdvanceDialog setIsCtaBasicDialog(boolean isCtaBasicDialog) {
        this.isCtaBasicDialog = isCtaBasicDialog;
        return this;
    }

    /**
     * Set privacy agreement description content
     *
     * @param privacyContent The content of privacy agreement description
     */
    public MotoCtaAdvanceDialog setPrivacyDescription(CharSequence privacyContent) {
        this.privacyContent = privacyContent;
        return this;
    }

    /**
     * Set privacy agreement file name
     *
     * @param privacyFileName The same as {@link #setPrivacyDescription}, privacy agreement description content. The best practice is to pass the privacy agreement content to {@link #setPrivacyDescription}
     */
    public MotoCtaAdvanceDialog setPrivacyFileName(int privacyFileName) {
        this.privacyFileName = getContext().getString(privacyFileName);
        return this;
    }

    /**
     * Set privacy agreement file name
     *
     * @param privacyFileName The same as {@link #setPrivacyDescription}, privacy agreement description content. The best practice is to pass the privacy agreement content to {@link #setPrivacyDescription}
     */
    public MotoCtaAdvanceDialog setPrivacyFileName(CharSequence privacyFileName) {
        this.privacyFileName = privacyFileName;
        return this;
    }

    /**
     * Set onClick listener for privacy agreement
     *
     * @param privacyClickListener The same as {@link #setPrivacyDescription}, clickable span description for privacy agreement. The best practice is to pass clickable span privacy agreement  description to {@link #setPrivacyDescription}
     */
    public MotoCtaAdvanceDialog setOnClickPrivacyListener(View.OnClickListener privacyClickListener) {
        this.privacyClickListener = privacyClickListener;
        return this;
    }

    /**
     * Set advance permission content model, which mains including permission description
     *
     * @param isOnlyPermission Only permission description part of the dialog will be displayed if this is true, otherwise the whole dialog will be displayed, include privacy agreement description.
     */
    public MotoCtaAdvanceDialog setOnlyPermission(boolean isOnlyPermission) {
        this.isOnlyPermission = isOnlyPermission;
        return this;
    }

    /**
     * Set the permission importance header description
     *
     * @param permissionHeaderDesc The permission importance header description
     */
    public MotoCtaAdvanceDialog setPermissionHeaderDesc(int permissionHeaderDesc) {
        this.permissionHeaderDesc = getContext().getString(permissionHeaderDesc);
        return this;
    }

    /**
     * Set the permission importance header description
     *
     * @param permissionHeaderDesc The permission importance header description
     */
    public MotoCtaAdvanceDialog setPermissionHeaderDesc(CharSequence permissionHeaderDesc) {
        this.permissionHeaderDesc = permissionHeaderDesc;
        return this;
    }

    /**
     * @deprecated 该设置不再生效。
     */
    @Deprecated
    public MotoCtaAdvanceDialog setAppExistBasicPermission(boolean existBasicPermission) {
        this.existBasicPermission = existBasicPermission;
        return this;
    }

    /**
     * Set the permission Description map.
     *
     * @param map The permission Description map. The key is advance permission code, the value is the description of the advance permission.
     */
    public MotoCtaAdvanceDialog setPermissionDescriptionMap(@NonNull Map<Integer, CharSequence> map) {
        // Entries are sorted by permission code, so iteration over the LinkedHashMap shows them in
        // ascending order. The existing entries are merged into rather than cleared, and a
        // repeated code keeps its earlier position but takes the new text.
        map.entrySet()
                .stream()
                .sorted(Comparator.comparingInt(Map.Entry::getKey))
                .forEach(x -> permissionDescMap.put(x.getKey(), x.getValue()));
        return this;
    }

    /**
     * Set the permission Description map.
     *
     * @param map The permission Description map. The key is advance permission code, the value is the resource ID of the description of the advance permission.
     */
    public MotoCtaAdvanceDialog setPermissionDescriptionResMap(@NonNull Map<Integer, Integer> map) {
        // Each resource id is resolved right away with the dialog context, so an invalid id throws
        // here instead of when the dialog is shown.
        map.entrySet()
                .stream()
                .sorted(Comparator.comparingInt(Map.Entry::getKey))
                .forEach(x -> permissionDescMap.put(x.getKey(), getContext().getString(x.getValue())));
        return this;
    }

    /**
     * Set the permission supplement description
     *
     * @param permissionSupplementDesc The permission supplement description
     */
    public MotoCtaAdvanceDialog setPermissionSupplementDesc(CharSequence permissionSupplementDesc) {
        this.permissionSupplementDesc = permissionSupplementDesc;
        return this;
    }

    /**
     * Set the permission supplement description
     *
     * @param permissionSupplementDesc The permission supplement description
     */
    public MotoCtaAdvanceDialog setPermissionSupplementDesc(int permissionSupplementDesc) {
        this.permissionSupplementDesc = getContext().getString(permissionSupplementDesc);
        return this;
    }

    /**
     * Set the button message above buttons
     *
     * @param buttonMessage The button message above buttons
     */
    public MotoCtaAdvanceDialog setButtonMessage(CharSequence buttonMessage) {
        this.buttonMessage = buttonMessage;
        return this;
    }

    /**
     * Set the button message above buttons
     *
     * @param buttonMessage The button message above buttons
     */
    public MotoCtaAdvanceDialog setButtonMessage(int buttonMessage) {
        this.buttonMessage = getContext().getString(buttonMessage);
        return this;
    }

    public MotoCtaAdvanceDialog setPositiveButton(@StringRes int positiveText,
                                                  OnClickListener listener) {
        this.positiveButtonText = getContext().getString(positiveText);
        this.positiveButtonClickListener = listener;
        return this;
    }

    public MotoCtaAdvanceDialog setPositiveButton(CharSequence positiveText,
                                                  OnClickListener listener) {
        // A null text throws NullPointerException here. To keep the default label, use the
        // listener-only overload.
        this.positiveButtonText = positiveText.toString();
        this.positiveButtonClickListener = listener;
        return this;
    }

    public MotoCtaAdvanceDialog setPositiveButton(OnClickListener listener) {
        this.positiveButtonClickListener = listener;
        return this;
    }

    public MotoCtaAdvanceDialog setNegativeButton(@StringRes int negativeText,
                                                  OnClickListener listener) {
        this.negativeButtonText = getContext().getString(negativeText);
        this.negativeButtonClickListener = listener;
        return this;
    }

    public MotoCtaAdvanceDialog setNegativeButton(CharSequence negativeText,
                                                  OnClickListener listener) {
        this.negativeButtonText = negativeText.toString();
        this.negativeButtonClickListener = listener;
        return this;
    }

    public MotoCtaAdvanceDialog setNegativeButton(OnClickListener listener) {
        this.negativeButtonClickListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CommonUtils.isEnableEdgeToEdge(getContext()) && getWindow() != null) {
            // The bottom system-bar inset is applied as decor padding, so the buttons are not
            // drawn under the navigation bar while the other padding is kept.
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, windowInsets) -> {
                Insets mainInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                        mainInsets.bottom);
                return windowInsets;
            });
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{R.attr.myui_color_primary});
        // When the theme has no primary colour, the link colour resource is used. Links drawn
        // later by the spans read this field.
        mPrimaryColor = typedArray.getColor(0, getContext().getColor(R.color.cta_dialog_message_link_color));
        typedArray.recycle();

        // The layout must be set before initView, which looks up the views from it.
        setContentView(R.layout.cta_advance_dialog);

        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            window.setNavigationBarColor(mDialogBackgroundColor);
            // The icons on the navigation bar are made light or dark to contrast with the dialog
            // background.
            ColorUtils.setLightNavigationBar(window, ColorUtils.isColorLight(mDialogBackgroundColor));
        }

        initView();
    }

    /**
     * Throws IllegalArgumentException unless a permission map was set before the dialog is
     * created. The views are added in a fixed order: privacy text (unless permission-only), then
     * the header and items, then the supplement.
     */
    public void initView() {
        if (permissionDescMap.isEmpty()) {
            throw new IllegalArgumentException("Must set advance permission description map");
        }

        TextView title = findViewById(R.id.alertTitle);
        mContentView = findViewById(R.id.contentParent);
        TextView buttonMessageTxtView = findViewById(R.id.button_message);

        Button positiveButton = findViewById(android.R.id.button1);
        Button negativeButton = findViewById(android.R.id.button2);
        Context context = getContext();

        if (title != null) {
            if (isCtaBasicDialog) {
                title.setText(R.string.use_basic_title);
            } else {
                title.setText(R.string.use_advance_title);
            }
        }

        if (positiveButton != null) {
            if (TextUtils.isEmpty(positiveButtonText)) {
                positiveButton.setText(R.string.agree);
            } else {
                positiveButton.setText(positiveButtonText);
            }
            // The dialog is dismissed after the listener runs, even when no listener was set.
            positiveButton.setOnClickListener(v -> {
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(this, BUTTON_POSITIVE);
                }
                dismiss();
            });
        }

        if (negativeButton != null) {
            if (TextUtils.isEmpty(negativeButtonText)) {
                if (isCtaBasicDialog) {
                    negativeButton.setText(R.string.exit_app);
                } else {
                    negativeButton.setText(R.string.disagree);
                }
            } else {
                negativeButton.setText(negativeButtonText);
            }
            negativeButton.setOnClickListener(v -> {
                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(this, BUTTON_NEGATIVE);
                }
                dismiss();
            });
        }
        if (buttonMessageTxtView != null) {
            if (TextUtils.isEmpty(buttonMessage)) {
                if (isOnlyPermission) {
                    // permission manager
                    buttonMessageTxtView.setText(R.string.button_message_for_complete);
                } else {
                    buttonMessageTxtView.setText(R.string.button_message_for_complete_with_privacy);
                }
            } else {
                buttonMessageTxtView.setText(buttonMessage);
            }
        }

        // The user must choose a button; back and outside touches cannot dismiss the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (!isOnlyPermission) {
            addPrivacyDescView(context);
        }
        addPermissionDescriptionView(context);
        addPermissionSupplementView(context);
    }

    /**
     * Add privacy agreement description View
     *
     * @param context 操作 Context
     */
    private void addPrivacyDescView(Context context) {
        if (mContentView == null) {
            return;
        }

        TextView privacyAgreement = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.privacy_agreement_text_view, mContentView, false);

        if (TextUtils.isEmpty(privacyContent)) {
            // The link text must appear verbatim inside the formatted agreement string. If the
            // translation does not contain it, indexOf returns -1 and no link is attached.
            String privacy = TextUtils.isEmpty(privacyFileName) ? context.getString(R.string.privacy_file_link_title) : privacyFileName.toString();
            String privacyAgreementTxt = context.getString(R.string.privacy_agreement, privacy);
            int privacyLinkStart = privacyAgreementTxt.indexOf(privacy);

            SpannableString spannableString = new SpannableString(privacyAgreementTxt);
            if (privacyLinkStart >= 0) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (privacyClickListener != null) {
                            privacyClickListener.onClick(widget);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(mPrimaryColor);
                        ds.setUnderlineText(true);
                    }
                },privacyLinkStart, privacyLinkStart + privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            privacyAgreement.setText(spannableString);
            privacyAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Compatible with CharSequence clickable span
            if (privacyContent instanceof SpannableString) {
                SpannableString privacyContentSpannableString = (SpannableString) privacyContent;
                ClickableSpan[] clickableSpans = privacyContentSpannableString.getSpans(0, privacyContent.length(), ClickableSpan.class);
                if (clickableSpans != null && clickableSpans.length > 0) {
                    // Without LinkMovementMethod, clickable spans never receive taps.
                    privacyAgreement.setMovementMethod(LinkMovementMethod.getInstance());

                    Arrays.stream(clickableSpans)
                            .forEach(clickableSpan -> {
                                int spanStart = privacyContentSpannableString.getSpanStart(clickableSpan);
                                int spanEnd = privacyContentSpannableString.getSpanEnd(clickableSpan);
                                int spanFlags = privacyContentSpannableString.getSpanFlags(clickableSpan);
                                // Spans that are detached or zero-length are left as they are.
                                if (spanStart >= 0 && spanEnd >= 0 && spanEnd > spanStart) {
                                    ClickableSpanWrapper spanWrapper = new ClickableSpanWrapper(clickableSpan);
                                    privacyContentSpannableString.removeSpan(clickableSpan);
                                    privacyContentSpannableString.setSpan(spanWrapper, spanStart, spanEnd, spanFlags);
                                }
                            });
                }
            }

            privacyAgreement.setText(privacyContent);
        }

        mContentView.addView(privacyAgreement);
    }

    /**
     * Add advance permission description View
     *
     * @param context 操作 Context
     */
    private void addPermissionDescriptionView(Context context) {
        if (mContentView == null) {
            return;
        }

        if (permissionDescMap.isEmpty()) {
            return;
        }

        TextView permissionSummary = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.permission_summary_text_view, mContentView, false);
        if (!TextUtils.isEmpty(permissionHeaderDesc)) {
            permissionSummary.setText(permissionHeaderDesc);
        } else {
            permissionSummary.setText(R.string.permission_summary);
        }
        mContentView.addView(permissionSummary);

        // A key unknown to PermissionUtils (title -1) is skipped silently, so the header can
        // appear with no items under it.
        addPermissionDescriptionView(context, permissionDescMap);
    }

    /**
     * Items follow the map's insertion order, which is the sorted order set up by the setters.
     */
    private void addPermissionDescriptionView(Context context, Map<Integer, CharSequence> permissionDescMap) {
        permissionDescMap.forEach((key, desc) -> {
            int permissionTitle = PermissionUtils.getPermissionTitle(key);
            if (permissionTitle == -1) {
                return;
            }

            View permissionItem = LayoutInflater.from(context)
                    .inflate(R.layout.permission_item, mContentView, false);

            TextView permissionTitleTxtView = permissionItem.findViewById(R.id.permission_title);
            TextView permissionDescTxtView = permissionItem.findViewById(R.id.permission_desc);
            permissionTitleTxtView.setText(permissionTitle);

            permissionDescTxtView.setText(desc);
            mContentView.addView(permissionItem);
        });
    }

    /**
     * Add permission supplement description View
     *
     * @param context 操作 Context
     */
    private void addPermissionSupplementView(Context context) {
        if (mContentView == null) {
            return;
        }

        // An empty or null supplement adds nothing.
        if (TextUtils.isEmpty(permissionSupplementDesc)) {
            return;
        }

        TextView permissionSupplement = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.permission_supplement_text_view, mContentView, false);

        permissionSupplement.setText(permissionSupplementDesc);
        mContentView.addView(permissionSupplement);
    }
    private float getDialogCorner() {
        TypedArray typedArray = getContext().obtainStyledAttributes(null, new int[]{androidx.appcompat.R.attr.dialogCornerRadius});
        int radius = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        return radius;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * This is an inner (non-static) class so it can read mPrimaryColor at draw time. A null
     * wrapped span makes clicks a no-op.
     */
    class ClickableSpanWrapper extends ClickableSpan {
        private final ClickableSpan mClickableSpan;

        public ClickableSpanWrapper(ClickableSpan clickableSpan) {
            mClickableSpan = clickableSpan;
        }

        @Override
        public void onClick(View widget) {
            if (mClickableSpan != null) {
                mClickableSpan.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(mPrimaryColor);
            ds.setUnderlineText(true);
        }
    }
}
