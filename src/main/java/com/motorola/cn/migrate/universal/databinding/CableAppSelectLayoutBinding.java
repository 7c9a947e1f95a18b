/*
 * Binds one cable app selection layout: an app icon, an app name, a checkbox and a download mask
 * image. inflate builds the layout and hands its root to bind. bind looks up the four children by
 * ID in a fixed order and builds the instance only when all exist. The first missing child is
 * reported in a NullPointerException through its resource name.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;
import com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV;

public final class CableAppSelectLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appIcon;

  /**
   * A MoverMarqueeTV, the app's own text widget type.
   */
  @NonNull
  public final MoverMarqueeTV appName;

  @NonNull
  public final CheckBox checkbox;

  /**
   * Typed as ImageView, so whatever sits under download_mask must be an ImageView or a subclass of
   * it.
   */
  @NonNull
  public final ImageView downloadMask;

  private CableAppSelectLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView appIcon, @NonNull MoverMarqueeTV appName, @NonNull CheckBox checkbox,
      @NonNull ImageView downloadMask) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appName = appName;
    this.checkbox = checkbox;
    this.downloadMask = downloadMask;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CableAppSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CableAppSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the inflater size the root from the parent's
    // layout params while the caller controls when it is added.
    View root = inflater.inflate(R.layout.cable_app_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CableAppSelectLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out so its ID can be reported.
    int id;
    // Lookups run as app_icon, app_name, checkbox, download_mask. For example, if only checkbox
    // and download_mask are absent, only checkbox is reported, because the search stops at the
    // first null.
    missingId: {
      id = R.id.app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_name;
      MoverMarqueeTV appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.download_mask;
      ImageView downloadMask = ViewBindings.findChildViewById(rootView, id);
      if (downloadMask == null) {
        break missingId;
      }

      // All four children are present. The root is cast to ConstraintLayout here, and any other
      // root type throws ClassCastException.
      return new CableAppSelectLayoutBinding((ConstraintLayout) rootView, appIcon, appName,
          checkbox, downloadMask);
    }
    // id still holds the ID that broke the block. getResourceName converts it to the readable name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
