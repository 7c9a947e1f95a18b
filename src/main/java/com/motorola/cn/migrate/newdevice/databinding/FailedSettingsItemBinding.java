/*
 * Binds the failed-settings row layout to typed fields for its header icon, title and tail
 * container. inflate creates the views and always routes through bind, which requires all three
 * children and a ConstraintLayout root. Failure at any step ends in an exception, never in a
 * binding with missing parts.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

public final class FailedSettingsItemBinding implements ViewBinding {
  /**
   * Returned by getRoot and is the same view that was passed to bind, so holding the binding keeps
   * the whole row reachable.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView settingsHeaderIcon;

  @NonNull
  public final TextView settingsItemTitle;

  @NonNull
  public final FrameLayout settingsTailIcon;

  private FailedSettingsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView settingsHeaderIcon, @NonNull TextView settingsItemTitle,
      @NonNull FrameLayout settingsTailIcon) {
    this.rootView = rootView;
    this.settingsHeaderIcon = settingsHeaderIcon;
    this.settingsItemTitle = settingsItemTitle;
    this.settingsTailIcon = settingsTailIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FailedSettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form: the resulting root has no parent-derived layout params until something
    // adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FailedSettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.failed_settings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree already built from this layout, not only ones from inflate. It only
   * reads the tree and changes nothing in it.
   */
  @NonNull
  public static FailedSettingsItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.settings_header_icon;
      ImageView settingsHeaderIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsHeaderIcon == null) {
        break missingId;
      }

      id = R.id.settings_item_title;
      TextView settingsItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemTitle == null) {
        break missingId;
      }

      id = R.id.settings_tail_icon;
      FrameLayout settingsTailIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsTailIcon == null) {
        break missingId;
      }

      return new FailedSettingsItemBinding((ConstraintLayout) rootView, settingsHeaderIcon,
          settingsItemTitle, settingsTailIcon);
    }
    // getResourceName turns the numeric id into its package-qualified name, so the message shows a
    // resource name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
