/*
 * Wraps the activity_icloud_verify layout and exposes its single passcode field. Inflation goes
 * through the inflate overloads into bind, which does one lookup. It then either builds the
 * binding or throws an exception that names the missing id.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

/**
 * Binds activity_icloud_verify: the field for the two-factor security code.
 */
public final class ActivityIcloudVerifyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child reference kept; it is captured once in bind and is final, so it is never
   * replaced.
   */
  @NonNull
  public final EditText icloudPasscode;

  private ActivityIcloudVerifyBinding(@NonNull LinearLayout rootView, @NonNull EditText icloudPasscode) {
    this.rootView = rootView;
    this.icloudPasscode = icloudPasscode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIcloudVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIcloudVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_icloud_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIcloudVerifyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // With only one lookup, the labelled block can be left only when icloud_passcode is absent.
    missingId: {
      id = R.id.icloud_passcode;
      EditText icloudPasscode = ViewBindings.findChildViewById(rootView, id);
      if (icloudPasscode == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityIcloudVerifyBinding((LinearLayout) rootView, icloudPasscode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
