/*
 * Binds the dl_progress_dialog layout: a text view and a progress bar under a ConstraintLayout
 * root. inflate builds the view tree and passes it to bind. bind looks up dl_app_txt, then
 * item_progress, and throws, naming the first one absent. The root is cast only once both children
 * are present.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;

public final class DlProgressDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dlAppTxt;

  @NonNull
  public final ProgressBar itemProgress;

  private DlProgressDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dlAppTxt,
      @NonNull ProgressBar itemProgress) {
    this.rootView = rootView;
    this.dlAppTxt = dlAppTxt;
    this.itemProgress = itemProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params; attaching is handled by the
    // next step.
    View root = inflater.inflate(R.layout.dl_progress_dialog, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlProgressDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dl_app_txt;
      TextView dlAppTxt = ViewBindings.findChildViewById(rootView, id);
      if (dlAppTxt == null) {
        break missingId;
      }

      // Reached only if dl_app_txt was found, so a failure from here on always names
      // item_progress.
      id = R.id.item_progress;
      ProgressBar itemProgress = ViewBindings.findChildViewById(rootView, id);
      if (itemProgress == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens last, so a wrong root type surfaces as
      // ClassCastException only when both children exist.
      return new DlProgressDialogBinding((ConstraintLayout) rootView, dlAppTxt, itemProgress);
    }
    // Example: a layout lacking both children reports only R.id.dl_app_txt, because the block is
    // left at the first failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
