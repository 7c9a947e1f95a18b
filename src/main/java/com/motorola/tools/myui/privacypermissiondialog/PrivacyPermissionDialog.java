package com.motorola.tools.myui.privacypermissiondialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.motorola.tools.myui.R;
import com.motorola.tools.myui.common.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Consent dialog listing a privacy notice and permission descriptions; built only through Builder.
 */
public class PrivacyPermissionDialog extends AlertDialog {
    private static final float MAX_HEIGHT_RATIO = 0.6f;

    /**
     * Kept apart from getContext(), which is the themed wrapper, because multi-window state is
     * read from the context passed in.
     */
    private final Context mActivityContext;
    private CheckBox checkBox;
    private TextView title;
    private TextView button1;
    private TextView button2;
    private RelativeLayout button1Container;
    private RelativeLayout button2Container;
    private LinearLayout messagesContainer;
    private View scrollDivider;

    private PrivacyPermissionDialog(Context context) {
        super(context, R.style.MotoPrcAppWidget_AlertDialog);
        mActivityContext = context;
        init();
    }

    private void init() {
        View view;
        // The layout choice order is cli, then landscape or multi-window, then portrait; the
        // Builder repeats this order so text styles match the chosen layout.
        if (SystemUtils.isCliDisplay(getContext())) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.cta_dialog_cli, null);
        } else if (SystemUtils.isLandscape(getContext()) || SystemUtils.isInMultiMode(mActivityContext)){
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.cta_dialog_landscape, null);
        } else {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.cta_dialog, null);
        }
        setView(view);

        // Every layout must provide all of these ids, or later calls throw NullPointerException.
        title = view.findViewById(android.R.id.title);
        button1 = view.findViewById(android.R.id.button1);
        button2 = view.findViewById(android.R.id.button2);
        checkBox = view.findViewById(R.id.check_box);
        button1Container = view.findViewById(R.id.button_container_1);
        button2Container = view.findViewById(R.id.button_container_2);
        ScrollView scrollView = view.findViewById(R.id.message_scroller);
        scrollDivider = view.findViewById(R.id.scroll_divider);
        messagesContainer = view.findViewById(R.id.message_container);

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->{
            // Only a shown positive button follows the checkbox; a GONE one stays untouched.
            if (button1.getVisibility() == View.VISIBLE) {
                button1.setEnabled(isChecked);
                button1Container.setClickable(isChecked);
            }
        });
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY)-> {
            // The divider shows only once content has scrolled off the top; INVISIBLE keeps its
            // layout space.
            if (scrollY > 0) {
                if (scrollDivider.getVisibility() != View.VISIBLE) {
                    scrollDivider.setVisibility(View.VISIBLE);
                }
            } else {
                if (scrollDivider.getVisibility() != View.INVISIBLE) {
                    scrollDivider.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Collects options and builds a non-cancelable PrivacyPermissionDialog in create().
     */
    public static class Builder {
        private CharSequence title = null;
        private CharSequence privacyFileName = null;
        private CharSequence privacyDesc = null;
        private CharSequence appName = null;
        private String positiveButtonText = null;
        private String negativeButtonText = null;
        private OnClickListener positiveButtonClickListener = null;
        private OnClickListener negativeButtonClickListener = null;
        private View.OnClickListener privacyClickListener = null;
        // key 为权限类型，value为权限提示语
        private Map<Integer, CharSequence> permissionDescMap = null;
        /**
         * When true, the privacy paragraph is skipped and permission-only title and checkbox text
         * are used.
         */
        private boolean isOnlyPermission = false;
        private boolean isChecked = false;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * only shows permission dialog
         */
        public Builder setOnlyPermission(boolean isOnlyPermission) {
            this.isOnlyPermission = isOnlyPermission;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }
        /**
         * This method sets the title of dialog box.
         * @param title the title
         * @return this Builder object to allow for chaining of calls to set methods.
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setCheck(boolean isChecked) {
            this.isChecked = isChecked;
            return this;
        }

        public Builder setPrivacyFileName(int privacyFileNameId) {
            privacyFileName = context.getString(privacyFileNameId);
            return this;
        }

        /**
         * Set the name of the privacy policy.
         * @param privacyFileName the privacy file name
         * @description The supporting PrivacyPermissionDialog is taking care of the theme color, and the app can provide the privacy file name to show it.
         * @return this Builder object to allow for chaining of calls to set methods.
         */
        public Builder setPrivacyFileName(CharSequence privacyFileName) {
            this.privacyFileName = privacyFileName;
            return this;
        }

        public Builder setPrivacyDescription(CharSequence privacyDesc) {
            this.privacyDesc = privacyDesc;
            return this;
        }

        /**
         * Set the listener of privacy policy.
         * @description The supporting PrivacyPermissionDialog is taking care of the theme color, and the listener is called when the privacy link is clicked.
         * @return this Builder object to allow for chaining of calls to set methods.
         */
        public Builder setOnClickPrivacyListener(View.OnClickListener privacyClickListener) {
            this.privacyClickListener = privacyClickListener;
            return this;
        }

        /**
         * Set the name of the app
         * @param appName the name of the app
         * @description The supporting PrivacyPermissionDialog is taking care of the theme color, and the app can only provide the privacy content contains app name.
         * @return this Builder object to allow for chaining of calls to set methods.
         */
        public Builder setAppName(CharSequence appName) {
            this.appName = appName;
            return this;
        }

        /**
         * Set the name of the app by resId.
         * @param appName the name of the app
         * @description The supporting PrivacyPermissionDialog is taking care of the theme color, and the app can only provide the privacy content contains app name.
         * @return this Builder object to allow for chaining of calls to set methods.
         */
        public Builder setAppName(int appName) {
            this.appName = context.getString(appName);
            return this;
        }
        /**
         * Set the permission type and description of the dialog
         * @param permissionDescMap
         * @description The {@link PermissionUtils} is using to map which permission should show in the permission description of the dialog.
         *              {@code permissionDescMap} key of the map is the permission type of the {@link PermissionUtils}, value is string of permission description.
         *              If one of the permission type can't find in the {@link PermissionUtils} will drop that permission description in the dialog.
         * @return this Builder object to allow for chaining of calls to set methods.
         */
        public Builder setPermissionDescMap(Map<Integer, CharSequence> permissionDescMap) {
            this.permissionDescMap = permissionDescMap;
            return this;
        }

        /**
         * Set the permission type and description's id of the dialog
         * @param permissionDescMap
         * @description The {@link PermissionUtils} is using to map which permission should show in the permission description of the dialog.
         *              {@code permissionDescMap} key of the map is the permission type of the {@link PermissionUtils},
         *              value is string resource id of permission description.
         *              If one of the permission type can't find in the {@link PermissionUtils} will drop that permission description in the dialog.
         * @return this Builder object to allow for chaining of calls to set methods.
         *
         */
        public Builder setPermissionDescResMap(Map<Integer, Integer> permissionDescMap) {
            // Resolves the ids at once into a new HashMap, so the rows then follow hash order, not
            // the caller's order.
            this.permissionDescMap = new HashMap<>(permissionDescMap.size());
            permissionDescMap.forEach((key, descId)-> this.permissionDescMap.put(key, context.getString(descId)));
            return this;
        }

        /**
         * Set the text and click listener for the positive button of the dialog.
         * @param buttonTextId
         * @param listener The {@link OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setPositiveButton(int buttonTextId, OnClickListener listener) {
            this.positiveButtonText = context.getString(buttonTextId);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the Text sequence and click listener for the positive button of the dialog.
         * @param buttonText
         * @param listener The {@link OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setPositiveButton(CharSequence buttonText, OnClickListener listener) {
            // Throws on null buttonText; the id overload is the alternative.
            this.positiveButtonText = buttonText.toString();
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the listener for positive button of the dialog.
         * @param listener The {@link OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the text and click listener for the negative button of the dialog.
         * @param buttonTextId
         * @param listener The {@link OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setNegativeButton(int buttonTextId, OnClickListener listener) {
            this.negativeButtonText = context.getString(buttonTextId);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the Text sequence and click listener for the negative button of the dialog.
         * @param buttonText
         * @param listener The {@link OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setNegativeButton(CharSequence buttonText, OnClickListener listener) {
            this.negativeButtonText = buttonText.toString();
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the listener for negative button of the dialog.
         * @param listener The {@link OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * The positive button exists only when a positive listener is set; the negative button is
         * always shown.
         */
        public PrivacyPermissionDialog create() {
            final PrivacyPermissionDialog dialog = new PrivacyPermissionDialog(context);
            if (TextUtils.isEmpty(title)) {
                // An empty or null title falls back to a default header picked by
                // isOnlyPermission.
                dialog.title.setText(isOnlyPermission ? R.string.permission_header : R.string.privacy_permission_header);
            } else {
                dialog.title.setText(title);
            }
            dialog.checkBox.setChecked(isChecked);
            dialog.checkBox.setText(isOnlyPermission ? R.string.accept_permission_desc : R.string.accept_privacy_permission_desc);
            if (positiveButtonClickListener != null) {
                dialog.button1Container.setVisibility(View.VISIBLE);
                // The positive button starts enabled to match the initial checkbox state; the
                // checkbox listener keeps them in step later.
                dialog.button1.setEnabled(isChecked);
                if (!TextUtils.isEmpty(positiveButtonText)) {
                    dialog.button1.setText(positiveButtonText);
                } else {
                    dialog.button1.setText(R.string.agree_and_continue);
                }
                dialog.button1Container.setOnClickListener((v) -> {
                    // -1 and -2 match DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
                    positiveButtonClickListener.onClick(dialog, -1);
                    dialog.dismiss();
                });
                dialog.button1Container.setClickable(isChecked);
            } else {
                dialog.button1Container.setVisibility(View.GONE);
            }
            dialog.button2Container.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(negativeButtonText)) {
                dialog.button2.setText(negativeButtonText);
            } else {
                dialog.button2.setText(R.string.disagree);
            }
            dialog.button2Container.setOnClickListener((v) -> {
                // Without a negative listener the button only dismisses.
                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(dialog, -2);
                }
                dialog.dismiss();
            });
            // Both flags are off, so the dialog closes only through its buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The content order is privacy paragraph, then permission rows, then statement, which
            // is the order of views in the container.
            if (!isOnlyPermission) {
                addPrivacyDescView(dialog);
            }
            addPermissionDescView(dialog);
            addPermissionStatementView(dialog);
            return dialog;
        }

        private void addPrivacyDescView(PrivacyPermissionDialog dialog) {
            final TextView descItem = new TextView(context, null);
            descItem.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (SystemUtils.isCliDisplay(context)) {
                descItem.setTextAppearance(R.style.CtaDialogContentTextAppearanceCli);
            } else if (SystemUtils.isLandscape(context) || SystemUtils.isInMultiMode(dialog.mActivityContext)) {
                descItem.setTextAppearance(R.style.CtaDialogContentTextAppearanceLandscape);
            } else {
                descItem.setTextAppearance(R.style.CtaDialogContentTextAppearance);
            }
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            String fileName;
            // A caller-supplied description replaces the generated text and its link entirely.
            if (TextUtils.isEmpty(privacyDesc)) {
                if (TextUtils.isEmpty(privacyFileName)) {
                    fileName = context.getString(R.string.privacy_policy_file_link_title);
                } else {
                    fileName = privacyFileName.toString();
                }
                // A missing app name becomes an empty string in the format, not the text "null".
                String privacyDesc = context.getString(R.string.privacy_content,
                        TextUtils.isEmpty(appName) ? "" : appName, fileName);
                SpannableString spannableString = new SpannableString(privacyDesc);
                // Only the first occurrence of the file name is linked; if the formatted text
                // lacks it, no link is added.
                int start = privacyDesc.indexOf(fileName);
                if (start >= 0) {
                    int end = start + fileName.length();
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (privacyClickListener != null) {
                                privacyClickListener.onClick(widget);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The link color comes from the button text color resource instead of
                            // the default link color.
                            ds.setColor(context.getColor(R.color.privacyPermButtonTextColor));
                        }
                    }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                descItem.setText(spannableString);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                descItem.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                descItem.setText(privacyDesc);
                // Only a SpannableString is checked; other Spanned types with links get no
                // movement method and are not clickable.
                if (privacyDesc instanceof SpannableString) {
                    SpannableString spannableDesc = (SpannableString)privacyDesc;
                    ClickableSpan[] spans = spannableDesc.getSpans(0, privacyDesc.length(), ClickableSpan.class);
                    if (spans != null && spans.length > 0) {
                        descItem.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
            dialog.messagesContainer.addView(descItem, layoutParams);
        }

        private void addPermissionDescView(PrivacyPermissionDialog dialog) {
            // With no map or an empty map, neither the header nor the statement is added.
            if (permissionDescMap == null || permissionDescMap.isEmpty()) {
                return;
            }
            TextView header = new TextView(context, null);

            final LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            header.setText(R.string.permission_desc_heder);
            header.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            final int itemLayout;
            if (SystemUtils.isCliDisplay(context)) {
                header.setTextAppearance(R.style.CtaDialogContentTextAppearanceCli);
                headerLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.cta_dialog_content_item_margin_top_cli);
                itemLayout = R.layout.permission_item_cli;
            } else if (SystemUtils.isLandscape(context) || SystemUtils.isInMultiMode(dialog.mActivityContext)) {
                header.setTextAppearance(R.style.CtaDialogContentTextAppearanceLandscape);
                headerLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.cta_dialog_content_item_margin_top_landscape);
                itemLayout = R.layout.permission_item_landscape;
            } else {
                header.setTextAppearance(R.style.CtaDialogContentTextAppearance);
                headerLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.cta_dialog_content_item_margin_top);
                itemLayout = R.layout.permission_item;
            }
            // With no privacy paragraph above, the header sits flush at the top.
            if (isOnlyPermission) {
                headerLayoutParams.topMargin = 0;
            }
            headerLayoutParams.gravity = Gravity.CENTER;
            dialog.messagesContainer.addView(header, headerLayoutParams);

            permissionDescMap.forEach((permissionType, permissionDesc) -> {
                final int titleId = PermissionUtils.getPermissionTitle(permissionType);
                // Types unknown to PermissionUtils are silently dropped, while the header still
                // shows.
                if (titleId == PermissionUtils.PERMISSION_INVALID_ID) {
                    return;
                }
                // Inflates with a null parent, so the root layout params of the item are discarded
                // and the container defaults apply.
                View view = LayoutInflater.from(context).inflate(itemLayout, null, false);
                TextView permissionTitle = view.findViewById(R.id.permission_title);
                TextView permissionDescription = view.findViewById(R.id.permission_desc);
                permissionTitle.setText(titleId);
                permissionDescription.setText(permissionDesc);
                dialog.messagesContainer.addView(view);
            });
        }

        private void addPermissionStatementView(PrivacyPermissionDialog dialog) {
            if (permissionDescMap == null || permissionDescMap.isEmpty()) {
                return;
            }
            TextView permissionStatement = new TextView(context, null);
            // Uses WRAP_CONTENT width, unlike the MATCH_PARENT header, so centre gravity centres
            // the statement block itself.
            final LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            permissionStatement.setText(R.string.permission_statement);
            permissionStatement.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (SystemUtils.isCliDisplay(context)) {
                permissionStatement.setTextAppearance(R.style.CtaDialogContentTextAppearanceCli);
                headerLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.cta_dialog_content_item_margin_top_cli);
            } else if (SystemUtils.isLandscape(context) || SystemUtils.isInMultiMode(dialog.mActivityContext)) {
                permissionStatement.setTextAppearance(R.style.CtaDialogContentTextAppearanceLandscape);
                headerLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.cta_dialog_content_item_margin_top_landscape);
            } else {
                permissionStatement.setTextAppearance(R.style.CtaDialogContentTextAppearance);
                headerLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.cta_dialog_content_item_margin_top);
            }
            headerLayoutParams.gravity = Gravity.CENTER;
            dialog.messagesContainer.addView(permissionStatement, headerLayoutParams);
        }
    }
}
