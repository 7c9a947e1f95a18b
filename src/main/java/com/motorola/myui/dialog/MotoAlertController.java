/*
 * Holds the settings of one alert dialog and turns them into views. MotoAlertParams gathers the
 * settings, and apply() copies them into a controller's private fields. installContent() then
 * reads those fields once to bind the layout, so apply must run before it. After install, the
 * button, list and scroller fields let getButton, getListView and the key methods reach the live
 * views. Before install, those methods return null or false.
 */
package com.motorola.myui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.myui.R;
import com.motorola.myui.dialog.list.MotoDialogListAdapter;

import java.util.ArrayList;

/**
 * Builds the content of a MotoAlertDialog: title, message, custom view, choice list and up to
 * three buttons, all from the layout R.layout.moto_alert_dialog. Parts left empty are hidden.
 */
public class MotoAlertController {
    /**
     * mContext inflates the custom layout and builds the list's layout manager. mDialog is the
     * DialogInterface that every listener receives and that the buttons dismiss. mWindow is
     * searched for every view.
     */
    private final Context mContext;
    private final AppCompatDialog mDialog;
    private final Window mWindow;

    /**
     * A null or empty title or message hides its view.
     */
    private CharSequence mTitle;
    private CharSequence mMessage;

    /**
     * A view given here takes precedence over mViewLayoutResId. A layout id of 0 means no layout.
     */
    private View mView;
    private int mViewLayoutResId;
    /**
     * When true, the four values below go to setPadding on the custom frame, in pixels. When
     * false, the frame keeps the padding from the layout.
     */
    private boolean mViewSpacingSpecified;
    private int mViewSpacingLeft;
    private int mViewSpacingTop;
    private int mViewSpacingRight;
    private int mViewSpacingBottom;

    /**
     * Empty or null text hides that button. A null listener still lets the click dismiss the
     * dialog.
     */
    private CharSequence mPositiveButtonText;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private CharSequence mNegativeButtonText;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private CharSequence mNeutralButtonText;
    private DialogInterface.OnClickListener mNeutralButtonListener;

    /**
     * Null means no list. The list is handed to the adapter as is. mIsSingleChoice picks whether
     * taps go to mOnClickListener or mOnCheckboxClickListener.
     */
    private ArrayList<MotoDialogListAdapter.MotoDialogListData> mCheckedItems;
    private boolean mIsSingleChoice;
    private DialogInterface.OnClickListener mOnClickListener;
    private DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    /**
     * Views found by installContent; all null before it runs.
     */
    private Button mButtonPositive;
    private Button mButtonNegative;
    private Button mButtonNeutral;
    /**
     * The key methods read mScrollView, so they return false until installContent has set it.
     */
    private ScrollView mScrollView;
    private RecyclerView mListView;

    /**
     * Only stores its collaborators. No view exists until installContent runs.
     */
    public MotoAlertController(Context context, AppCompatDialog di, Window window) {
        mContext = context;
        mDialog = di;
        mWindow = window;
        // The title lives in the layout, so the window's own title bar is turned off. This must
        // happen before the content view is set.
        di.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Sets the dialog's content view and binds every part from the values applied by
     * MotoAlertParams. Called from the dialog's onCreate.
     */
    public void installContent() {
        // This must come first. Every findViewById below searches the content this call sets, and
        // before it the lookups would find nothing.
        mDialog.setContentView(R.layout.moto_alert_dialog);

        TextView titleView = mWindow.findViewById(R.id.alertTitle);
        setTextOrHide(titleView, mTitle);

        mScrollView = mWindow.findViewById(R.id.scrollView);
        TextView messageView = mWindow.findViewById(R.id.message);
        messageView.setText(mMessage);
        // The whole scroller is hidden with an empty message, so it takes no room.
        mScrollView.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);

        // The custom view and the list each hide their own container when they have nothing to
        // show.
        setupCustomView();
        setupList();

        // button1, button2 and button3 pair with the positive, negative and neutral constants. For
        // example, a tap on button2 calls the negative listener with BUTTON_NEGATIVE as which.
        mButtonPositive = setupButton(android.R.id.button1, mPositiveButtonText,
                mPositiveButtonListener, DialogInterface.BUTTON_POSITIVE);
        mButtonNegative = setupButton(android.R.id.button2, mNegativeButtonText,
                mNegativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
        mButtonNeutral = setupButton(android.R.id.button3, mNeutralButtonText,
                mNeutralButtonListener, DialogInterface.BUTTON_NEUTRAL);
        // The button row goes away when none of the three buttons has text.
        boolean hasButtons = mButtonPositive.getVisibility() == View.VISIBLE
                || mButtonNegative.getVisibility() == View.VISIBLE
                || mButtonNeutral.getVisibility() == View.VISIBLE;
        mWindow.findViewById(R.id.buttonPanel).setVisibility(hasButtons ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the frame when there is neither a view nor a layout id. For example, with mView null
     * and mViewLayoutResId 0, the frame is GONE and nothing is inflated.
     */
    private void setupCustomView() {
        FrameLayout custom = mWindow.findViewById(R.id.custom);
        // A view given directly wins; a layout id is inflated only when there is no view.
        View view = mView;
        if (view == null && mViewLayoutResId != 0) {
            // Passing custom as the root lets the layout's root attributes be read. false leaves
            // the adding to addView below.
            view = LayoutInflater.from(mContext).inflate(mViewLayoutResId, custom, false);
        }
        if (view == null) {
            custom.setVisibility(View.GONE);
            return;
        }
        // A view reused from an earlier dialog is detached from its old parent first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // These params replace any that came with the view: full width of the frame, height
        // wrapping the content.
        custom.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mViewSpacingSpecified) {
            custom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight,
                    mViewSpacingBottom);
        }
    }

    private void setupList() {
        // mListView is assigned before the null check, so getListView returns the RecyclerView
        // even when the list is hidden. A non-null empty list still shows, with zero rows.
        mListView = mWindow.findViewById(R.id.moto_alert_list);
        if (mCheckedItems == null) {
            mListView.setVisibility(View.GONE);
            return;
        }
        MotoDialogListAdapter adapter = new MotoDialogListAdapter(mContext, mIsSingleChoice);
        adapter.setData(mCheckedItems);
        // Single choice reports the tapped position and keeps the dialog open, as
        // AlertController does; multi choice reports the new checked state of the row.
        adapter.setOnItemSelectedListener((index, isSelected) -> {
            if (mIsSingleChoice) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mDialog, index);
                }
            } else if (mOnCheckboxClickListener != null) {
                mOnCheckboxClickListener.onClick(mDialog, index, isSelected);
            }
            // There is no AdapterView here, so the parent passed on is null.
            if (isSelected && mOnItemSelectedListener != null) {
                // findViewByPosition returns null for a row that is not laid out, so the listener
                // can receive a null view. The index is passed as both position and id.
                View row = mListView.getLayoutManager().findViewByPosition(index);
                mOnItemSelectedListener.onItemSelected(null, row, index, index);
            }
        });
        // LinearLayoutManager defaults to a vertical list, one row under another.
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(adapter);
    }

    /**
     * Binds one button. Without text it is hidden; a click calls the listener with the dialog
     * and which, then dismisses the dialog.
     */
    private Button setupButton(int id, CharSequence text,
            DialogInterface.OnClickListener listener, int which) {
        Button button = mWindow.findViewById(id);
        setTextOrHide(button, text);
        // The click handler is set even on a hidden button. A button later made visible through
        // getButton therefore also calls its listener and dismisses.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(mDialog, which);
            }
            mDialog.dismiss();
        });
        return button;
    }

    /**
     * The text is set even when the view is hidden, so the view always holds the latest value.
     */
    private static void setTextOrHide(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns null for an unknown which, and for every button before installContent.
     */
    public @Nullable Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return mButtonNeutral;
            default:
                return null;
        }
    }

    /**
     * Null only before installContent.
     */
    public @Nullable RecyclerView getListView() {
        return mListView;
    }

    /**
     * Lets the message scroller handle scroll keys; anything it does not use goes on to the
     * dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Down and up events both go through executeKeyEvent, which returns true only when the
        // scroller used the key.
        return mScrollView != null && mScrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mScrollView != null && mScrollView.executeKeyEvent(event);
    }

    /**
     * Holds what MotoAlertDialog.Builder collects until create() applies it to a controller.
     */
    public static class MotoAlertParams {
        /**
         * Already wrapped in the dialog theme by the Builder.
         */
        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public CharSequence mNeutralButtonText;
        public DialogInterface.OnClickListener mNeutralButtonListener;
        /**
         * True by default, as in AlertController.AlertParams.
         */
        public boolean mCancelable = true;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        /**
         * Rows of the choice list; null means the dialog has no list.
         */
        public ArrayList<MotoDialogListAdapter.MotoDialogListData> mCheckedItems;
        public boolean mIsSingleChoice;
        public DialogInterface.OnClickListener mOnClickListener;
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
        public View mView;
        public int mViewLayoutResId;
        public boolean mViewSpacingSpecified;
        public int mViewSpacingLeft;
        public int mViewSpacingTop;
        public int mViewSpacingRight;
        public int mViewSpacingBottom;

        /**
         * Apart from mCancelable, every setting starts at its Java default: null texts and
         * listeners, a layout id of 0 and false flags.
         */
        public MotoAlertParams(Context context) {
            mContext = context;
        }

        /**
         * Copies the content settings into the controller. The cancel and key settings are
         * applied to the dialog by the Builder itself.
         */
        public void apply(MotoAlertController dialog) {
            // These are plain assignments, so the controller shares the same item list and custom
            // view objects. Changes made to the list before installContent will be seen by it.
            dialog.mTitle = mTitle;
            dialog.mMessage = mMessage;
            dialog.mPositiveButtonText = mPositiveButtonText;
            dialog.mPositiveButtonListener = mPositiveButtonListener;
            dialog.mNegativeButtonText = mNegativeButtonText;
            dialog.mNegativeButtonListener = mNegativeButtonListener;
            dialog.mNeutralButtonText = mNeutralButtonText;
            dialog.mNeutralButtonListener = mNeutralButtonListener;
            dialog.mCheckedItems = mCheckedItems;
            dialog.mIsSingleChoice = mIsSingleChoice;
            dialog.mOnClickListener = mOnClickListener;
            dialog.mOnCheckboxClickListener = mOnCheckboxClickListener;
            dialog.mOnItemSelectedListener = mOnItemSelectedListener;
            dialog.mView = mView;
            dialog.mViewLayoutResId = mViewLayoutResId;
            dialog.mViewSpacingSpecified = mViewSpacingSpecified;
            dialog.mViewSpacingLeft = mViewSpacingLeft;
            dialog.mViewSpacingTop = mViewSpacingTop;
            dialog.mViewSpacingRight = mViewSpacingRight;
            dialog.mViewSpacingBottom = mViewSpacingBottom;
        }
    }
}
