/*
 * Wraps one inflated failed-APK list row and exposes its eight named child views as fields, so
 * callers reach them without their own findViewById calls. Either inflate overload loads the row
 * layout and passes its root to bind, which looks the children up one by one and builds the
 * instance through the private constructor. bind can also be called on a row view that already
 * exists. Every lookup must succeed, or bind throws before any instance is made, so a binding is
 * never left partly filled.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.motorola.cn.migrate.newdevice.R;

public final class FailedApkItemBinding implements ViewBinding {
  /**
   * The layout's top view. bind casts it to ConstraintLayout, so a layout whose root is another
   * type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView apkIcon;

  @NonNull
  public final TextView apkSummary;

  @NonNull
  public final TextView apkTitle;

  @NonNull
  public final Button btnInstall;

  @NonNull
  public final Button btnWaiting;

  @NonNull
  public final CircularProgressIndicator icApkInstalling;

  @NonNull
  public final ImageView icApkSuccess;

  @NonNull
  public final FrameLayout tailContainer;

  private FailedApkItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView apkIcon,
      @NonNull TextView apkSummary, @NonNull TextView apkTitle, @NonNull Button btnInstall,
      @NonNull Button btnWaiting, @NonNull CircularProgressIndicator icApkInstalling,
      @NonNull ImageView icApkSuccess, @NonNull FrameLayout tailContainer) {
    this.rootView = rootView;
    this.apkIcon = apkIcon;
    this.apkSummary = apkSummary;
    this.apkTitle = apkTitle;
    this.btnInstall = btnInstall;
    this.btnWaiting = btnWaiting;
    this.icApkInstalling = icApkInstalling;
    this.icApkSuccess = icApkSuccess;
    this.tailContainer = tailContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the row gets no layout params from its XML attributes until it is added
   * to a parent.
   */
  @NonNull
  public static FailedApkItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when a parent is given, because LayoutInflater returns
   * the parent rather than the new row when asked to attach, and bind needs the row itself. The
   * parent still supplies layout params. When attachToParent is true the parent must be non-null,
   * since addView is called on it directly.
   */
  @NonNull
  public static FailedApkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.failed_apk_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FailedApkItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.apk_icon;
      ImageView apkIcon = ViewBindings.findChildViewById(rootView, id);
      if (apkIcon == null) {
        break missingId;
      }

      id = R.id.apk_summary;
      TextView apkSummary = ViewBindings.findChildViewById(rootView, id);
      if (apkSummary == null) {
        break missingId;
      }

      id = R.id.apk_title;
      TextView apkTitle = ViewBindings.findChildViewById(rootView, id);
      if (apkTitle == null) {
        break missingId;
      }

      id = R.id.btn_install;
      Button btnInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnInstall == null) {
        break missingId;
      }

      id = R.id.btn_waiting;
      Button btnWaiting = ViewBindings.findChildViewById(rootView, id);
      if (btnWaiting == null) {
        break missingId;
      }

      id = R.id.ic_apk_installing;
      CircularProgressIndicator icApkInstalling = ViewBindings.findChildViewById(rootView, id);
      if (icApkInstalling == null) {
        break missingId;
      }

      id = R.id.ic_apk_success;
      ImageView icApkSuccess = ViewBindings.findChildViewById(rootView, id);
      if (icApkSuccess == null) {
        break missingId;
      }

      id = R.id.tail_container;
      FrameLayout tailContainer = ViewBindings.findChildViewById(rootView, id);
      if (tailContainer == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view. The cast of rootView is not checked
      // until here.
      return new FailedApkItemBinding((ConstraintLayout) rootView, apkIcon, apkSummary, apkTitle,
          btnInstall, btnWaiting, icApkInstalling, icApkSuccess, tailContainer);
    }
    // Turns the id saved before the failed lookup into its full resource name. For example, a row
    // lacking only tail_container reports that id's name, since all seven earlier lookups passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
