/*
 * Binds the wechat_notice_dialog layout: cancel and confirm buttons, a text container, a
 * confirmation checkbox and a message view. inflate creates the views and passes the root to bind.
 * bind finds all five children by ID, in a fixed order, before returning a binding. If any is
 * missing, it throws an exception that names the first absent child, so callers never see null
 * fields.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.motorola.cn.migrate.olddevice.R;
import com.motorola.myui.button.MarqueeMaterialButton;

public final class WechatNoticeDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MarqueeMaterialButton btnCancel;

  @NonNull
  public final MarqueeMaterialButton btnConfirm;

  @NonNull
  public final LinearLayout textContent;

  @NonNull
  public final MaterialCheckBox wechatConfirmCheckbox;

  @NonNull
  public final TextView wechatDialogMsg;

  private WechatNoticeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MarqueeMaterialButton btnCancel, @NonNull MarqueeMaterialButton btnConfirm,
      @NonNull LinearLayout textContent, @NonNull MaterialCheckBox wechatConfirmCheckbox,
      @NonNull TextView wechatDialogMsg) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.textContent = textContent;
    this.wechatConfirmCheckbox = wechatConfirmCheckbox;
    this.wechatDialogMsg = wechatDialogMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WechatNoticeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller decides where the root goes, for example as the content
    // of a dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WechatNoticeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params and is not attached here. The addView step that
    // follows needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.wechat_notice_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WechatNoticeDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it names the missing child. The order is
    // cancel, confirm, text content, checkbox, message. If btn_confirm and wechat_dialog_msg are
    // both missing, btn_confirm is the one reported.
    missingId: {
      id = R.id.btn_cancel;
      // Both buttons are looked up as MarqueeMaterialButton, so the views under these ids must be
      // of that class for the assignment to succeed.
      MarqueeMaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      MarqueeMaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.text_content;
      LinearLayout textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = R.id.wechat_confirm_checkbox;
      MaterialCheckBox wechatConfirmCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (wechatConfirmCheckbox == null) {
        break missingId;
      }

      id = R.id.wechat_dialog_msg;
      TextView wechatDialogMsg = ViewBindings.findChildViewById(rootView, id);
      if (wechatDialogMsg == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view. The root must also be a ConstraintLayout
      // for the cast to pass.
      return new WechatNoticeDialogBinding((ConstraintLayout) rootView, btnCancel, btnConfirm,
          textContent, wechatConfirmCheckbox, wechatDialogMsg);
    }
    // The failing id's resource name, ending for example in id/wechat_confirm_checkbox, is
    // appended to the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
