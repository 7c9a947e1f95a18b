/*
 * Exposes the views of the iOS cable-connected screen: two ColorAdaptiveAnimView children and
 * three text views under a ConstraintLayout root. inflate builds the layout and calls bind. bind
 * finds each child in declaration order and throws on the first one missing, so a returned binding
 * has all five fields set. The private constructor only stores what bind has already checked, and
 * getRoot hands back the root view.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;
import com.motorola.cn.migrate.universal.widgets.ColorAdaptiveAnimView;

public final class IosCableConnectedActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * findChildViewById returns its result through an unchecked generic cast, so a view of another
   * class under this id shows up as a ClassCastException at the assignment in bind.
   */
  @NonNull
  public final ColorAdaptiveAnimView confirmDialogAnim;

  @NonNull
  public final ColorAdaptiveAnimView connectAnim;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView trustConnectionDesc;

  @NonNull
  public final TextView trustConnectionTips;

  private IosCableConnectedActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ColorAdaptiveAnimView confirmDialogAnim,
      @NonNull ColorAdaptiveAnimView connectAnim, @NonNull TextView descText,
      @NonNull TextView trustConnectionDesc, @NonNull TextView trustConnectionTips) {
    this.rootView = rootView;
    this.confirmDialogAnim = confirmDialogAnim;
    this.connectAnim = connectAnim;
    this.descText = descText;
    this.trustConnectionDesc = trustConnectionDesc;
    this.trustConnectionTips = trustConnectionTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the inflated root's own layout attributes produce no layout params.
   */
  @NonNull
  public static IosCableConnectedActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IosCableConnectedActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view the ConstraintLayout root. Attaching through
    // inflate would return the parent instead, which bind could not use.
    View root = inflater.inflate(R.layout.ios_cable_connected_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IosCableConnectedActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.confirm_dialog_anim;
      ColorAdaptiveAnimView confirmDialogAnim = ViewBindings.findChildViewById(rootView, id);
      if (confirmDialogAnim == null) {
        break missingId;
      }

      id = R.id.connect_anim;
      ColorAdaptiveAnimView connectAnim = ViewBindings.findChildViewById(rootView, id);
      if (connectAnim == null) {
        break missingId;
      }

      id = R.id.desc_text;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.trust_connection_desc;
      TextView trustConnectionDesc = ViewBindings.findChildViewById(rootView, id);
      if (trustConnectionDesc == null) {
        break missingId;
      }

      id = R.id.trust_connection_tips;
      TextView trustConnectionTips = ViewBindings.findChildViewById(rootView, id);
      if (trustConnectionTips == null) {
        break missingId;
      }

      return new IosCableConnectedActivityBinding((ConstraintLayout) rootView, confirmDialogAnim,
          connectAnim, descText, trustConnectionDesc, trustConnectionTips);
    }
    // For example, if trust_connection_tips is missing after the other four were found, id still
    // holds that value and its resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
