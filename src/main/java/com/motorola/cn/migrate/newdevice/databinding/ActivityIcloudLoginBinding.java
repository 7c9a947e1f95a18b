/*
 * Gives typed access to a login form's two text fields and its link text view, either after the
 * activity_icloud_login layout is inflated or from an existing root that is handed in. Both
 * inflate overloads funnel into bind. bind resolves the account field, the password field and the
 * link in that order and stops at the first one it cannot find. The binding keeps only the
 * references taken at bind time; reading text from the fields is left to whoever holds it.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

/**
 * Binds activity_icloud_login: the Apple ID and password fields and the forgotten-password link.
 */
public final class ActivityIcloudLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain reference: the binding adds no listeners and no checks, so any text read through it is
   * exactly what the view holds.
   */
  @NonNull
  public final EditText icloudAccount;

  @NonNull
  public final EditText icloudPassword;

  @NonNull
  public final TextView forgetPassword;

  private ActivityIcloudLoginBinding(@NonNull LinearLayout rootView, @NonNull EditText icloudAccount, @NonNull EditText icloudPassword, @NonNull TextView forgetPassword) {
    this.rootView = rootView;
    this.icloudAccount = icloudAccount;
    this.icloudPassword = icloudPassword;
    this.forgetPassword = forgetPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIcloudLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIcloudLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand rather than by the inflater; with attachToParent true, a null
    // parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_icloud_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIcloudLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The lookups always run in this fixed order, so if both the password field and the link were
    // missing, only icloud_password would be reported.
    missingId: {
      id = R.id.icloud_account;
      EditText icloudAccount = ViewBindings.findChildViewById(rootView, id);
      if (icloudAccount == null) {
        break missingId;
      }

      id = R.id.icloud_password;
      EditText icloudPassword = ViewBindings.findChildViewById(rootView, id);
      if (icloudPassword == null) {
        break missingId;
      }

      id = R.id.forget_password;
      TextView forgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgetPassword == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityIcloudLoginBinding((LinearLayout) rootView, icloudAccount, icloudPassword, forgetPassword);
    }
    // The recorded id is mapped back to its resource name so that the exception names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
