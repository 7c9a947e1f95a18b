/*
 * Binds the battery-saving screen's views: an exit button, a navigation placeholder frame, a page
 * title, a progress digit text and a transfer summary text. inflate builds the layout and passes
 * its root to bind. bind finds the five children by ID in a fixed order and builds the instance
 * only when all are present. Otherwise it throws a NullPointerException naming the first missing
 * ID.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.motorola.cn.migrate.universal.R;

public final class BatterySavingLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A MaterialButton. The binding holds only the reference, and any click handling is set up
   * elsewhere.
   */
  @NonNull
  public final MaterialButton exitBatterySaving;

  /**
   * A FrameLayout found under nav_placeholder. The binding does not add anything to it.
   */
  @NonNull
  public final FrameLayout navPlaceholder;

  @NonNull
  public final TextView pageTitle;

  /**
   * progressDigit, pageTitle and transferSummary are plain TextViews, so any TextView subclass
   * under those IDs satisfies the lookup.
   */
  @NonNull
  public final TextView progressDigit;

  @NonNull
  public final TextView transferSummary;

  private BatterySavingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton exitBatterySaving, @NonNull FrameLayout navPlaceholder,
      @NonNull TextView pageTitle, @NonNull TextView progressDigit,
      @NonNull TextView transferSummary) {
    this.rootView = rootView;
    this.exitBatterySaving = exitBatterySaving;
    this.navPlaceholder = navPlaceholder;
    this.pageTitle = pageTitle;
    this.progressDigit = progressDigit;
    this.transferSummary = transferSummary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatterySavingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BatterySavingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, shapes the root's layout params. Attachment happens only through the
    // addView call below.
    View root = inflater.inflate(R.layout.battery_saving_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatterySavingLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out so its ID can be reported.
    int id;
    // Order of lookups: exit_battery_saving, nav_placeholder, page_title, progress_digit,
    // transfer_summary. For example, with page_title absent, the search stops there and
    // progress_digit is never checked.
    missingId: {
      id = R.id.exit_battery_saving;
      MaterialButton exitBatterySaving = ViewBindings.findChildViewById(rootView, id);
      if (exitBatterySaving == null) {
        break missingId;
      }

      id = R.id.nav_placeholder;
      FrameLayout navPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (navPlaceholder == null) {
        break missingId;
      }

      id = R.id.page_title;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.progress_digit;
      TextView progressDigit = ViewBindings.findChildViewById(rootView, id);
      if (progressDigit == null) {
        break missingId;
      }

      id = R.id.transfer_summary;
      TextView transferSummary = ViewBindings.findChildViewById(rootView, id);
      if (transferSummary == null) {
        break missingId;
      }

      // After all five lookups succeed, the root is cast to ConstraintLayout. Any other root type
      // fails with ClassCastException.
      return new BatterySavingLayoutBinding((ConstraintLayout) rootView, exitBatterySaving,
          navPlaceholder, pageTitle, progressDigit, transferSummary);
    }
    // id names the child whose lookup returned null. Its resource name is put into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
