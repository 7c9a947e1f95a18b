/*
 * Binds the iCloud transfer notice layout, whose LinearLayout root holds one required
 * MaterialButton with the icloud_login id. inflate loads the layout and defers to bind, which
 * fails with a NullPointerException naming that id when the button is absent.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.motorola.cn.migrate.newdevice.R;

public final class IcloudTransferNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only bound child. The field holds a reference to the view in the hierarchy, not a copy of
   * it.
   */
  @NonNull
  public final MaterialButton icloudLogin;

  private IcloudTransferNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton icloudLogin) {
    this.rootView = rootView;
    this.icloudLogin = icloudLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IcloudTransferNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IcloudTransferNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the LinearLayout itself. With attachToParent true,
    // the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.icloud_transfer_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IcloudTransferNoticeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.icloud_login;
      MaterialButton icloudLogin = ViewBindings.findChildViewById(rootView, id);
      if (icloudLogin == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException even though the
      // button was found.
      return new IcloudTransferNoticeBinding((LinearLayout) rootView, icloudLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
