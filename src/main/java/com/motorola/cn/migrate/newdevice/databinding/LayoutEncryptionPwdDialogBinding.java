/*
 * Wraps the encryption-password dialog layout, a LinearLayout holding a text field, an image view
 * and a plain view, as typed fields. inflate loads the layout and passes its root to bind. bind
 * requires all three children by id and throws naming the first one missing, so code using the
 * binding can use every field without null checks.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

public final class LayoutEncryptionPwdDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edContent;

  @NonNull
  public final ImageView pwdVisibleChangeIv;

  /**
   * Typed as plain View, so the lookup accepts a child of any class under view_line; only View
   * methods are available without a cast.
   */
  @NonNull
  public final View viewLine;

  private LayoutEncryptionPwdDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText edContent, @NonNull ImageView pwdVisibleChangeIv, @NonNull View viewLine) {
    this.rootView = rootView;
    this.edContent = edContent;
    this.pwdVisibleChangeIv = pwdVisibleChangeIv;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEncryptionPwdDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEncryptionPwdDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_encryption_pwd_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEncryptionPwdDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The order is ed_content, pwd_visible_change_iv, view_line. A layout without the text field
    // is reported as missing ed_content even if the other two are also absent.
    missingId: {
      id = R.id.ed_content;
      EditText edContent = ViewBindings.findChildViewById(rootView, id);
      if (edContent == null) {
        break missingId;
      }

      id = R.id.pwd_visible_change_iv;
      ImageView pwdVisibleChangeIv = ViewBindings.findChildViewById(rootView, id);
      if (pwdVisibleChangeIv == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the root must then be a LinearLayout or the
      // cast throws.
      return new LayoutEncryptionPwdDialogBinding((LinearLayout) rootView, edContent,
          pwdVisibleChangeIv, viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
