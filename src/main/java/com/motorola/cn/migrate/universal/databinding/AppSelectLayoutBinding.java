/*
 * Binds the app selection screen layout, exposing its RecyclerView as a typed field. bind throws a
 * NullPointerException naming apps_list when that child is absent.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;

public final class AppSelectLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The single required child, looked up by the apps_list ID.
   */
  @NonNull
  public final RecyclerView appsList;

  private AppSelectLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView appsList) {
    this.rootView = rootView;
    this.appsList = appsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only. Attaching is done below when attachToParent is true.
    View root = inflater.inflate(R.layout.app_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppSelectLayoutBinding bind(@NonNull View rootView) {
    // With one required view, the check is written inline without the labeled block, but the error
    // message has the same form.
    RecyclerView appsList = ViewBindings.findChildViewById(rootView, R.id.apps_list);
    if (appsList == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(R.id.apps_list)));
    }

    // The root must be a ConstraintLayout, or this cast throws ClassCastException.
    return new AppSelectLayoutBinding((ConstraintLayout) rootView, appsList);
  }
}
