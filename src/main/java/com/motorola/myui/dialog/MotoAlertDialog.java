package com.motorola.myui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.ArrayRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.myui.R;
import com.motorola.myui.dialog.list.MotoDialogListAdapter;

import java.util.ArrayList;

/**
 * Alert dialog whose layout, buttons and list are driven by a MotoAlertController. Content is
 * built through Builder, which fills a params object and applies it to the controller in create().
 */
public class MotoAlertDialog extends AppCompatDialog implements DialogInterface {

    /**
     * Created in the constructor from the already-themed context and the dialog's window, so it
     * exists before onCreate runs installContent.
     */
    final MotoAlertController mAlert;

    /**
     * Returned by getCheckedItemPosition when there is no list or its adapter is not a
     * MotoDialogListAdapter.
     */
    public static final int INVALID_POSITION = -1;

    protected MotoAlertDialog(@NonNull Context context) {
        // A theme id of 0 makes resolveDialogTheme fall back to the alertDialogTheme attribute of
        // the context's theme.
        this(context, 0);
    }

    protected MotoAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        // The theme is resolved before super so that the dialog's context already carries it.
        // getContext() below therefore returns the themed context used by the controller.
        super(context, resolveDialogTheme(context, themeResId));
        mAlert = new MotoAlertController(getContext(), this, getWindow());
    }

    protected MotoAlertDialog(@NonNull Context context, boolean cancelable,
            @Nullable OnCancelListener cancelListener) {
        // Delegates with theme 0, so this overload always uses the alertDialogTheme attribute from
        // the context.
        this(context, 0);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * Returns themeResId unchanged when its top byte is non-zero, for example 0x7f0e0001 has top
     * byte 0x7f and is kept. Any id whose top byte is 0, including 0 itself, is replaced by the
     * resource id the context theme gives for R.attr.alertDialogTheme. If that attribute is
     * absent, outValue keeps resourceId 0.
     */
    static int resolveDialogTheme(@NonNull Context context, @StyleRes int themeResId) {
        // A full resource id (package byte set) is used as is; otherwise fall back to the theme attribute.
        if (((themeResId >>> 24) & 0xff) >= 1) {
            return themeResId;
        } else {
            TypedValue outValue = new TypedValue();
            // The final true resolves references, so outValue.resourceId names the style itself
            // rather than an intermediate attribute.
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
    }

    /**
     * Gets one of the buttons used in the dialog.
     *
     * @param whichButton The identifier of the button that should be returned.<br/>
     *            Possible values are {@link #BUTTON_POSITIVE}, {@link #BUTTON_NEGATIVE}, or
     *            {@link #BUTTON_NEUTRAL}.
     * @return The button from the dialog.
     */
    public @Nullable Button getButton(int whichButton) {
        // Resolved by the controller. The result may be null when the button was not configured or
        // the content is not installed yet.
        return mAlert.getButton(whichButton);
    }

    /**
     * Gets the list view used in the dialog.
     *
     * @return The {@link RecyclerView} used by the dialog.
     */
    public @Nullable RecyclerView getListView() {
        // May be null when the dialog has no list content or before installContent has created it.
        return mAlert.getListView();
    }

    /**
     * @return the checked item positions in the list.
     */
    public @Nullable SparseBooleanArray getCheckedItemPositions() {
        // The list state lives in the adapter, so nothing is reported unless the adapter is a
        // MotoDialogListAdapter.
        final RecyclerView listView = mAlert.getListView();
        if (listView != null && listView.getAdapter() instanceof MotoDialogListAdapter) {
            // Meaningful for lists set through setMultiChoiceItems. The positions index the items
            // array given to the builder.
            return ((MotoDialogListAdapter) listView.getAdapter()).getCheckedItemPositions();
        }
        return null;
    }

    /**
     * @return the checked item position in the single list.
     */
    public int getCheckedItemPosition() {
        // Same adapter check as getCheckedItemPositions. Any other adapter, or no list, yields
        // INVALID_POSITION (-1).
        final RecyclerView listView = mAlert.getListView();
        if (listView != null && listView.getAdapter() instanceof MotoDialogListAdapter) {
            return ((MotoDialogListAdapter) listView.getAdapter()).getCheckedItemPosition();
        }
        return INVALID_POSITION;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate. The controller inflates and binds its views here, so button
        // and list getters can return null before the dialog is created.
        mAlert.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees key events first. The framework handling runs only when it does not
        // consume them.
        if (mAlert.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown so that down and up events for the same key are routed to the same
        // handler.
        if (mAlert.onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Builder class for {@link MotoAlertDialog} objects.
     * <p>
     * This class uses the Builder pattern to construct a {@link MotoAlertDialog}
     * object.
     */
    public static class Builder {
        /**
         * Collects every setting until create(). Each setter overwrites the previous value, so the
         * last call of a given setter wins.
         */
        private final MotoAlertController.MotoAlertParams P;
        /**
         * Kept as passed, possibly 0. The dialog constructor resolves it again in create().
         */
        private final int mTheme;

        /**
         * Creates a builder for an alert dialog that uses the default alert dialog
         * theme.
         * <p>
         * The default alert dialog theme is defined by
         * {@link R.attr#alertDialogTheme} within the parent
         * {@code context}'s theme.
         *
         * @param context the parent context
         */
        public Builder(@NonNull Context context) {
            // Resolving here passes a concrete style id on, so the two-argument constructor keeps
            // it as is.
            this(context, resolveDialogTheme(context, 0));
        }

        /**
         * Creates a builder for an alert dialog that uses an explicit theme
         * resource.
         * <p>
         * The specified theme resource ({@code themeResId}) is applied on top of the
         * parent {@code context}'s theme.
         *
         * @param context the parent context
         * @param themeResId the resource ID of the theme against which to inflate
         *            this dialog, or {@code 0} to use the parent
         *            {@code context}'s default alert dialog theme
         */
        public Builder(@NonNull Context context, @StyleRes int themeResId) {
            // Wrapping the context in the resolved theme makes resource text and inflated views in
            // getContext() use the dialog theme, not the caller's.
            P = new MotoAlertController.MotoAlertParams(new ContextThemeWrapper(context,
                    resolveDialogTheme(context, themeResId)));
            mTheme = themeResId;
        }

        /**
         * Returns a {@link Context} with the appropriate theme for dialogs created
         * by this Builder. Applications should use this Context for obtaining
         * LayoutInflaters for inflating views that will be used in the resulting
         * dialogs, as it will cause views to be inflated with the correct theme.
         *
         * @return A Context for built Dialogs.
         */
        public Context getContext() {
            // This is the themed wrapper built in the constructor, not the context passed in.
            return P.mContext;
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(@StringRes int titleId) {
            // Text is read at call time from the themed context. An unknown id throws from
            // getText.
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        /**
         * Set the title displayed in the dialog.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(@Nullable CharSequence title) {
            P.mTitle = title;
            return this;
        }

        /**
         * Set the message to display using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(@StringRes int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        /**
         * Set the message to display.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(@Nullable CharSequence message) {
            P.mMessage = message;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is
         * pressed.
         *
         * @param textId The resource id of the text to display in the positive
         *            button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            // Resolved at call time. The listener is stored as given and may be null.
            P.mPositiveButtonText = P.mContext.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is
         * pressed.
         *
         * @param text The text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(@Nullable CharSequence text, OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is
         * pressed.
         *
         * @param textId The resource id of the text to display in the negative
         *            button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(int textId, OnClickListener listener) {
            P.mNegativeButtonText = P.mContext.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is
         * pressed.
         *
         * @param text The text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(@Nullable CharSequence text,
                OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the neutral button of the dialog is
         * pressed.
         *
         * @param textId The resource id of the text to display in the neutral button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNeutralButton(int textId, OnClickListener listener) {
            P.mNeutralButtonText = P.mContext.getText(textId);
            P.mNeutralButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the neutral button of the dialog is
         * pressed.
         *
         * @param text The text to display in the neutral button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNeutralButton(@Nullable CharSequence text,
                OnClickListener listener) {
            P.mNeutralButtonText = text;
            P.mNeutralButtonListener = listener;
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        /**
         * Sets the callback that will be called if the dialog is canceled.
         *
         * <p>Even in a cancelable dialog, the dialog may be dismissed for reasons
         * other than being canceled or one of the supplied choices being selected.
         * If you are interested in listening for all cases where the dialog is dismissed
         * and not just when it is canceled, see
         * {@link #setOnDismissListener(DialogInterface.OnDismissListener) setOnDismissListener}.</p>
         *
         * @see #setCancelable(boolean)
         * @see #setOnDismissListener(DialogInterface.OnDismissListener)
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            P.mOnCancelListener = onCancelListener;
            return this;
        }

        /**
         * Sets the callback that will be called when the dialog is dismissed for any reason.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            P.mOnDismissListener = onDismissListener;
            return this;
        }

        /**
         * Sets the callback that will be called if a key is dispatched to the dialog.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            P.mOnKeyListener = onKeyListener;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you will
         * be notified of the selected item via the supplied listener. This should
         * be an array type e.g. R.array.foo.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMultiChoiceItems(@ArrayRes int itemsId,
            @Nullable boolean[] checkedItems,
            final OnMultiChoiceClickListener listener) {
            // Loads the array from the themed context and then applies the same checks as the
            // CharSequence[] overload.
            CharSequence[] items = P.mContext.getResources().getTextArray(itemsId);
            return setMultiChoiceItems(items, checkedItems, listener);
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you will
         * be notified of the selected item via the supplied listener.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMultiChoiceItems(@Nullable CharSequence[] items,
            @Nullable boolean[] checkedItems,
            final OnMultiChoiceClickListener onCheckboxClickListener) {
            // Both null and empty arrays are rejected with IllegalStateException, so a
            // multi-choice list always has at least one row.
            if (items == null || items.length == 0) {
                throw new IllegalStateException("items can not be null");
            }

            // A null checkedItems means every row starts unchecked. Otherwise the lengths must
            // match, for example 3 items need 3 flags.
            if (checkedItems != null && items.length != checkedItems.length) {
                throw new IllegalStateException("items length must be same with checkedItems");
            }

            final ArrayList<MotoDialogListAdapter.MotoDialogListData> checkedItemList =
                    new ArrayList<>(items.length);

            for (int x = 0; x < items.length; x++) {
                MotoDialogListAdapter.MotoDialogListData item =
                        new MotoDialogListAdapter.MotoDialogListData();
                // Items are copied into new list data here, so later changes to the caller's
                // arrays do not reach the dialog.
                item.isSelected = checkedItems != null && checkedItems[x];
                // Each item's toString() is taken, so spans or styling in a CharSequence are
                // dropped. A null element throws NullPointerException.
                item.title = items[x].toString();
                checkedItemList.add(item);
            }

            P.mOnCheckboxClickListener = onCheckboxClickListener;
            P.mCheckedItems = checkedItemList;
            // Marks the list as multi choice. A later setSingleChoiceItems call replaces
            // mCheckedItems and sets the flag back to true.
            P.mIsSingleChoice = false;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you will
         * be notified of the selected item via the supplied listener. This should be
         * an array type, i.e. R.array.foo
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setSingleChoiceItems(int itemsId, int checkedItem, OnClickListener listener) {
            // Loads the array from the themed context, then delegates to the CharSequence[]
            // overload.
            CharSequence[] items = P.mContext.getResources().getTextArray(itemsId);
            return setSingleChoiceItems(items, checkedItem, listener);
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you will
         * be notified of the selected item via the supplied listener.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setSingleChoiceItems(@Nullable CharSequence[] items, int checkedItem,
                OnClickListener onClickListener) {
            // Null and empty arrays are rejected as in setMultiChoiceItems.
            if (items == null || items.length == 0) {
                throw new IllegalStateException("items can not be null");
            }

            final ArrayList<MotoDialogListAdapter.MotoDialogListData> checkedItemList =
                    new ArrayList<>(items.length);

            for (int x = 0; x < items.length; x++) {
                MotoDialogListAdapter.MotoDialogListData listData =
                        new MotoDialogListAdapter.MotoDialogListData();
                // At most one row starts selected. A checkedItem outside 0..length-1, such as -1,
                // leaves every row unselected without an error.
                listData.isSelected = x == checkedItem;
                listData.title = items[x].toString();
                checkedItemList.add(listData);
            }
            P.mCheckedItems = checkedItemList;
            // Only mOnClickListener is set here. A multi-choice listener from an earlier call
            // stays in P.
            P.mOnClickListener = onClickListener;
            P.mIsSingleChoice = true;
            return this;
        }

        /**
         * Set a listener to be invoked when an item in the dialog list is selected.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
            P.mOnItemSelectedListener = onItemSelectedListener;
            return this;
        }

        /**
         * Set a custom layout resource for the dialog's contents.
         *
         * @param resId of the resource
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setView(@LayoutRes int resId) {
            // The layout id and a view are exclusive. The view is cleared so the resource is used,
            // and any earlier spacing is turned off.
            P.mView = null;
            P.mViewLayoutResId = resId;
            P.mViewSpacingSpecified = false;
            return this;
        }

        /**
         * Sets a custom view to be the contents of the dialog.
         *
         * @param view The view to use as the contents of the dialog.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setView(View view) {
            P.mView = view;
            // A layout id of 0 marks that the view given here is the content, not a resource.
            P.mViewLayoutResId = 0;
            P.mViewSpacingSpecified = false;
            return this;
        }

        /**
         * Set a custom view resource to be the contents of the dialog. This
         * overload allows for specifying spacing, in pixels, around the view.
         *
         * @param view The view to use as the contents of the dialog.
         * @param viewSpacingLeft Spacing between the left edge of the view and the
         *            dialog frame
         * @param viewSpacingTop Spacing between the top edge of the view and the
         *            dialog frame
         * @param viewSpacingRight Spacing between the right edge of the view and
         *            the dialog frame
         * @param viewSpacingBottom Spacing between the bottom edge of the view and
         *            the dialog frame
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Deprecated
        public Builder setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
                int viewSpacingBottom) {
            P.mView = view;
            P.mViewLayoutResId = 0;
            // Only this overload turns spacing on. The plain setView calls reset it to false.
            P.mViewSpacingSpecified = true;
            P.mViewSpacingLeft = viewSpacingLeft;
            P.mViewSpacingTop = viewSpacingTop;
            P.mViewSpacingRight = viewSpacingRight;
            P.mViewSpacingBottom = viewSpacingBottom;
            return this;
        }

        /**
         * Creates a {@link MotoAlertDialog} with the arguments supplied to this
         * builder.
         * <p>
         * Calling this method does not display the dialog. If no additional
         * processing is needed, {@link MotoAlertDialog#show()} may be called prior
         * to returning the object.
         */
        public MotoAlertDialog create() {
            // The dialog is built from the themed context P.mContext. mTheme is resolved again by
            // the dialog constructor.
            final MotoAlertDialog dialog = new MotoAlertDialog(P.mContext, mTheme);
            // Params are applied before cancel and listener settings, so the controller is
            // configured before the window flags below.
            P.apply(dialog.mAlert);
            dialog.setCancelable(P.mCancelable);

            // if use cancel it should also set setCanceledOnTouchOutside to true.
            if (P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }

            // Set even when null, so a null listener replaces any listener on the new dialog.
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);

            // Only a non-null key listener is set.
            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener);
            }

            return dialog;
        }

        /**
         * Creates a {@link MotoAlertDialog} with the arguments supplied to this
         * builder and shows the dialog.
         */
        public MotoAlertDialog show() {
            // Each call creates a new dialog from the same params. Calling show twice shows two
            // dialogs.
            final MotoAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
