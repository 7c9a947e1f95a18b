/*
 * Binds the view_restore_footer layout, a LinearLayout root holding a screen-on checkbox. bind
 * exposes the root twice, as getRoot and as restoreFooter, and finds only the checkbox by ID.
 * Inflation by either inflate method always ends in bind.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

public final class ViewRestoreFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same LinearLayout as rootView; bind fills it by casting the root, not by a lookup.
   */
  @NonNull
  public final LinearLayout restoreFooter;

  @NonNull
  public final CheckBox screenOnCheckbox;

  private ViewRestoreFooterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout restoreFooter, @NonNull CheckBox screenOnCheckbox) {
    this.rootView = rootView;
    this.restoreFooter = restoreFooter;
    this.screenOnCheckbox = screenOnCheckbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRestoreFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRestoreFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached by addView, not by the inflater, and only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.view_restore_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRestoreFooterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // A cast rather than a lookup, so this step never breaks out; a root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout restoreFooter = (LinearLayout) rootView;

      // The only ID lookup in this method, so a failure always names screen_on_checkbox.
      id = R.id.screen_on_checkbox;
      CheckBox screenOnCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (screenOnCheckbox == null) {
        break missingId;
      }

      return new ViewRestoreFooterBinding((LinearLayout) rootView, restoreFooter, screenOnCheckbox);
    }
    // Reachable only when the checkbox lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
