/*
 * Inflates or wraps the about_footer_layout view tree and hands back typed references to its two
 * MaterialButton children. Both inflate overloads lead into bind, which looks up each child by ID.
 * It builds the object only when both children are found, and otherwise throws with the resource
 * name of the first missing ID. The root must be a LinearLayout, since bind casts it.
 */
package com.motorola.cn.devicemigration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;

import com.motorola.cn.devicemigration.R;

/**
 * View binding for the about_footer_layout layout: the two buttons under the About screen.
 */
public final class AboutFooterLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton aboutButtonLeft;

  @NonNull
  public final MaterialButton aboutButtonRight;

  /**
   * Private, so every instance comes from bind, which has already checked that both buttons exist.
   */
  private AboutFooterLayoutBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton aboutButtonLeft, @NonNull MaterialButton aboutButtonRight) {
    this.rootView = rootView;
    this.aboutButtonLeft = aboutButtonLeft;
    this.aboutButtonRight = aboutButtonRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutFooterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and its layout_ attributes get no container to
    // apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutFooterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false and the attach happens by hand below, so bind receives the
    // inflated root itself rather than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.about_footer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutFooterLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.about_button_left;
      MaterialButton aboutButtonLeft = ViewBindings.findChildViewById(rootView, id);
      if (aboutButtonLeft == null) {
        break missingId;
      }

      id = R.id.about_button_right;
      MaterialButton aboutButtonRight = ViewBindings.findChildViewById(rootView, id);
      if (aboutButtonRight == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is handed a root that is not a LinearLayout.
      return new AboutFooterLayoutBinding((LinearLayout) rootView, aboutButtonLeft, aboutButtonRight);
    }
    // id still holds the ID whose lookup failed: if the left button is found but the right one is
    // not, this resolves the name of about_button_right.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
