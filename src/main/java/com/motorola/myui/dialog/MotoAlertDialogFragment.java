package com.motorola.myui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.ArrayRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.myui.R;

/**
 * Hosts a MotoAlertDialog built in advance by MotoAlertDialogFragment.Builder. The fragment
 * returns that instance from onCreateDialog.
 */
public class MotoAlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Set only by the private Builder constructor. With the public no-argument constructor it
     * stays null.
     */
    public MotoAlertDialog mAlertDialog;

    /**
     * Don't call directly, Use MotoAlertDialogFragment.Builder instead.
     */
    public MotoAlertDialogFragment() {

    }

    /**
     * The dialog is created right away from the builder's current params. Builder changes made
     * later do not reach this fragment.
     */
    private MotoAlertDialogFragment(MotoAlertDialogFragment.Builder builder) {
        mAlertDialog = builder.create();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the prebuilt dialog rather than building one from savedInstanceState. A fragment
        // recreated without its builder has no dialog to show, so it goes away.
        if (mAlertDialog == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return mAlertDialog;
    }

    /**
     * Gets one of the buttons used in the dialog.
     *
     * @param whichButton The identifier of the button that should be returned.<br/>
     *            Possible values are {@link DialogInterface#BUTTON_POSITIVE},
     *            {@link DialogInterface#BUTTON_NEGATIVE}, or
     *            {@link DialogInterface#BUTTON_NEUTRAL}.
     * @return The button from the dialog.
     */
    public @Nullable Button getButton(int whichButton) {
        // Delegates to the dialog, so it needs mAlertDialog to be set and returns null until the
        // dialog content is installed.
        return mAlertDialog.getButton(whichButton);
    }

    /**
     * Gets the list view used in the dialog.
     *
     * @return The {@link RecyclerView} used by the dialog.
     */
    public @Nullable RecyclerView getListView() {
        return mAlertDialog.getListView();
    }

    /**
     * @return the checked item positions in the list.
     */
    public @Nullable SparseBooleanArray getCheckedItemPositions() {
        // Same delegation. It is null when the list is missing or uses another adapter.
        return mAlertDialog.getCheckedItemPositions();
    }

    /**
     * @return the checked item position in the single list.
     */
    public int getCheckedItemPosition() {
        // Returns MotoAlertDialog.INVALID_POSITION (-1) when there is no matching list adapter.
        return mAlertDialog.getCheckedItemPosition();
    }

    /**
     * Builder whose setters return this subtype so chained calls can end with
     * show(FragmentManager, String). Every cast is to this same object, so it cannot fail.
     */
    public static class Builder extends MotoAlertDialog.Builder {

        public Builder(@NonNull Context context) {
            // Always uses the fragment dialog style overlay. A non-zero package byte means
            // resolveDialogTheme keeps it instead of the theme attribute.
            super(context, R.style.ThemeOverlay_Motorola_Dialog_Alert);
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setTitle(@StringRes int titleId) {
            // super returns this, so the cast only narrows the type for chaining.
            return (Builder) super.setTitle(titleId);
        }

        /**
         * Set the title displayed in the {@link Dialog}.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setTitle(@Nullable CharSequence title) {
            return (Builder) super.setTitle(title);
        }

        /**
         * Set the message to display using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setMessage(@StringRes int messageId) {
            return (Builder) super.setMessage(messageId);
        }

        /**
         * Set the message to display.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setMessage(@Nullable CharSequence message) {
            return (Builder) super.setMessage(message);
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
        @Override
        public MotoAlertDialogFragment.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return (Builder) super.setPositiveButton(textId, listener);
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is
         * pressed.
         *
         * @param text The text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setPositiveButton(@Nullable CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setPositiveButton(text, listener);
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
        @Override
        public MotoAlertDialogFragment.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNegativeButton(textId, listener);
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is
         * pressed.
         *
         * @param text The text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setNegativeButton(@Nullable CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNegativeButton(text, listener);
        }

        /**
         * Set a listener to be invoked when the neutral button of the dialog is
         * pressed.
         *
         * @param textId The resource id of the text to display in the neutral button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNeutralButton(textId, listener);
        }

        /**
         * Set a listener to be invoked when the neutral button of the dialog is
         * pressed.
         *
         * @param text The text to display in the neutral button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setNeutralButton(@Nullable CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNeutralButton(text, listener);
        }

        /**
         * Sets whether the dialog is cancelable or not.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setCancelable(boolean cancelable) {
            return (Builder) super.setCancelable(cancelable);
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
        @Override
        public MotoAlertDialogFragment.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            return (Builder) super.setOnCancelListener(onCancelListener);
        }

        /**
         * Sets the callback that will be called when the dialog is dismissed for any reason.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            return (Builder) super.setOnDismissListener(onDismissListener);
        }

        /**
         * Sets the callback that will be called if a key is dispatched to the dialog.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            return (Builder) super.setOnKeyListener(onKeyListener);
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you will
         * be notified of the selected item via the supplied listener. This should
         * be an array type e.g. R.array.foo.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setMultiChoiceItems(@ArrayRes int itemsId,
                @Nullable boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener) {
            // The items, checked-flag length and empty-list checks of the base class still apply
            // and throw IllegalStateException.
            return (Builder) super.setMultiChoiceItems(itemsId, checkedItems, listener);
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you will
         * be notified of the selected item via the supplied listener.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setMultiChoiceItems(@Nullable CharSequence[] items,
                @Nullable boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener) {
            return (Builder) super.setMultiChoiceItems(items, checkedItems, listener);
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you will
         * be notified of the selected item via the supplied listener. This should be
         * an array type, i.e. R.array.foo
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setSingleChoiceItems(int itemsId, int checkedItem,
                DialogInterface.OnClickListener listener) {
            return (Builder) super.setSingleChoiceItems(itemsId, checkedItem, listener);
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you will
         * be notified of the selected item via the supplied listener.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setSingleChoiceItems(@Nullable CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener onClickListener) {
            // A checkedItem outside the item range still leaves nothing selected, as in the base
            // class.
            return (Builder) super.setSingleChoiceItems(items, checkedItem, onClickListener);
        }

        /**
         * Set a listener to be invoked when an item in the dialog list is selected.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
            return (Builder) super.setOnItemSelectedListener(onItemSelectedListener);
        }

        /**
         * Set a custom layout resource for the dialog's contents.
         *
         * @param resId of the resource
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setView(@LayoutRes int resId) {
            return (Builder) super.setView(resId);
        }

        /**
         * Sets a custom view to be the contents of the dialog.
         *
         * @param view The view to use as the contents of the dialog.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @Override
        public MotoAlertDialogFragment.Builder setView(View view) {
            return (Builder) super.setView(view);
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
        @Override
        @Deprecated
        public MotoAlertDialogFragment.Builder setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
                int viewSpacingBottom) {
            return (Builder) super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
        }

        /**
         * Showing a bare dialog would bypass the fragment. This overload always throws and points
         * callers to the FragmentManager form.
         */
        @Override
        public MotoAlertDialog show() {
            throw new UnsupportedOperationException(
                    "Don't now call show directly, call show with fragment manager");
        }

        public MotoAlertDialogFragment show(FragmentManager fragmentManager, String tag) {
            // A new fragment and dialog are built on each call from the current builder state.
            MotoAlertDialogFragment alertDialogFragment = new MotoAlertDialogFragment(this);
            // The fragment manager adds and commits the fragment, and then onCreateDialog hands
            // back the prebuilt dialog.
            alertDialogFragment.show(fragmentManager, tag);
            return alertDialogFragment;
        }

        public MotoAlertDialogFragment show(FragmentTransaction fragmentTransaction) {
            // The fragment is built the same way as in the FragmentManager overload.
            MotoAlertDialogFragment alertDialogFragment = new MotoAlertDialogFragment(this);
            // Only add is called on the transaction here. Committing it is left to the caller.
            fragmentTransaction.add(alertDialogFragment, null);
            return alertDialogFragment;
        }
    }
}
