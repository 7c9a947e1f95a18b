/*
 * Binds the views of one app selection item: the icon, the name, the APK and data size texts, a
 * checkbox, a mask view and a ConstraintLayout Group. inflate builds the layout and hands its root
 * to bind. bind looks up all seven children by ID in a fixed order and builds the instance only if
 * every one is present. The first absent child ends the search with a NullPointerException that
 * carries that child's resource name.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;
import com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV;

public final class AppSelectItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * apkSize, appDataSize and appName are all MoverMarqueeTV, the app's own text widget type.
   */
  @NonNull
  public final MoverMarqueeTV apkSize;

  @NonNull
  public final MoverMarqueeTV appDataSize;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final MoverMarqueeTV appName;

  @NonNull
  public final CheckBox checkbox;

  /**
   * Typed as plain View, so any view type under the disable_mask ID satisfies the lookup.
   */
  @NonNull
  public final View disableMask;

  /**
   * A ConstraintLayout Group controls the visibility of the views it references rather than
   * containing them as children.
   */
  @NonNull
  public final Group groupForApk;

  private AppSelectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MoverMarqueeTV apkSize, @NonNull MoverMarqueeTV appDataSize,
      @NonNull ImageView appIcon, @NonNull MoverMarqueeTV appName, @NonNull CheckBox checkbox,
      @NonNull View disableMask, @NonNull Group groupForApk) {
    this.rootView = rootView;
    this.apkSize = apkSize;
    this.appDataSize = appDataSize;
    this.appIcon = appIcon;
    this.appName = appName;
    this.checkbox = checkbox;
    this.disableMask = disableMask;
    this.groupForApk = groupForApk;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater apply the parent's layout
    // params while the caller controls when the item is added.
    View root = inflater.inflate(R.layout.app_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppSelectItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out so its ID can be reported.
    int id;
    // Lookups run in declared order: apk_size, app_data_size, app_icon, app_name, checkbox,
    // disable_mask, group_for_apk. For example, a layout lacking only checkbox reports checkbox,
    // and disable_mask and group_for_apk are never looked up.
    missingId: {
      id = R.id.apk_size;
      MoverMarqueeTV apkSize = ViewBindings.findChildViewById(rootView, id);
      if (apkSize == null) {
        break missingId;
      }

      id = R.id.app_data_size;
      MoverMarqueeTV appDataSize = ViewBindings.findChildViewById(rootView, id);
      if (appDataSize == null) {
        break missingId;
      }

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

      id = R.id.disable_mask;
      View disableMask = ViewBindings.findChildViewById(rootView, id);
      if (disableMask == null) {
        break missingId;
      }

      id = R.id.group_for_apk;
      Group groupForApk = ViewBindings.findChildViewById(rootView, id);
      if (groupForApk == null) {
        break missingId;
      }

      // All seven children were found. The root is cast to ConstraintLayout here, and a different
      // root type throws ClassCastException.
      return new AppSelectItemBinding((ConstraintLayout) rootView, apkSize, appDataSize, appIcon,
          appName, checkbox, disableMask, groupForApk);
    }
    // id holds the ID of whichever lookup broke out, which becomes the readable name in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
