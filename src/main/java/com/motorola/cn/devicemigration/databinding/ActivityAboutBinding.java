/*
 * Gives typed access to the activity_about layout, whose LinearLayout root holds one ComposeView.
 * Either inflate overload inflates the layout and passes the root to bind. bind finds the
 * ComposeView by ID and builds the object, or throws a NullPointerException that names the ID when
 * the view is absent.
 */
package com.motorola.cn.devicemigration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.devicemigration.R;

/**
 * View binding for the activity_about layout: the header drawn with Compose.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ComposeView aboutHeader;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull ComposeView aboutHeader) {
    this.rootView = rootView;
    this.aboutHeader = aboutHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so bind gets the layout's own root and addView
    // below does the attach.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // A missing view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.about_header;
      // findChildViewById searches below the root, so the ComposeView need not be a direct child,
      // but the root itself is not matched.
      ComposeView aboutHeader = ViewBindings.findChildViewById(rootView, id);
      if (aboutHeader == null) {
        break missingId;
      }

      // The LinearLayout cast ties bind to layouts whose root is a LinearLayout.
      return new ActivityAboutBinding((LinearLayout) rootView, aboutHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
