/*
 * Wraps the view tree of the fragment_user_guide layout and gives typed access to eight required
 * child views. Callers can inflate the layout through either inflate overload, or pass an already
 * inflated tree to bind. Both paths end in bind, which looks up every child by id, stops at the
 * first one that is absent, and builds the instance only after all are found. The constructor is
 * private and bind checks each view before calling it, so every public field of a returned
 * instance is non-null.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.motorola.cn.migrate.universal.R;

public final class FragmentUserGuideBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cvQrContainer;

  @NonNull
  public final MaterialTextView deviceName;

  @NonNull
  public final ImageView helpIcon;

  @NonNull
  public final MaterialTextView helpText;

  /**
   * A ConstraintLayout Group, so a visibility change made on it applies to all the views it
   * references.
   */
  @NonNull
  public final Group icloudTipsGroup;

  @NonNull
  public final TextView icloudTipsText;

  @NonNull
  public final MaterialTextView motoMoverInstalled;

  @NonNull
  public final ImageView qrBitmap;

  /**
   * Private so that bind is the only way to create an instance, and bind reaches this call only
   * after every view has been found.
   */
  private FragmentUserGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cvQrContainer, @NonNull MaterialTextView deviceName,
      @NonNull ImageView helpIcon, @NonNull MaterialTextView helpText,
      @NonNull Group icloudTipsGroup, @NonNull TextView icloudTipsText,
      @NonNull MaterialTextView motoMoverInstalled, @NonNull ImageView qrBitmap) {
    this.rootView = rootView;
    this.cvQrContainer = cvQrContainer;
    this.deviceName = deviceName;
    this.helpIcon = helpIcon;
    this.helpText = helpText;
    this.icloudTipsGroup = icloudTipsGroup;
    this.icloudTipsText = icloudTipsText;
    this.motoMoverInstalled = motoMoverInstalled;
    this.qrBitmap = qrBitmap;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): with no container, the root gets no layout params
    // from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent; a
    // non-null parent still supplies layout params for that root, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_user_guide, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null; a null parent fails here with a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserGuideBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first view that is missing.
    int id;
    // The views are checked in a fixed order, from cv_qr_container to qr_bitmap. For example, if
    // cv_qr_container is found but device_name is not, id still holds R.id.device_name at the
    // break, so the error names device_name and the last six views are never looked up.
    missingId: {
      id = R.id.cv_qr_container;
      MaterialCardView cvQrContainer = ViewBindings.findChildViewById(rootView, id);
      if (cvQrContainer == null) {
        break missingId;
      }

      id = R.id.device_name;
      MaterialTextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.help_icon;
      ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon == null) {
        break missingId;
      }

      id = R.id.help_text;
      MaterialTextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = R.id.icloud_tips_group;
      Group icloudTipsGroup = ViewBindings.findChildViewById(rootView, id);
      if (icloudTipsGroup == null) {
        break missingId;
      }

      id = R.id.icloud_tips_text;
      TextView icloudTipsText = ViewBindings.findChildViewById(rootView, id);
      if (icloudTipsText == null) {
        break missingId;
      }

      id = R.id.moto_mover_installed;
      MaterialTextView motoMoverInstalled = ViewBindings.findChildViewById(rootView, id);
      if (motoMoverInstalled == null) {
        break missingId;
      }

      id = R.id.qr_bitmap;
      ImageView qrBitmap = ViewBindings.findChildViewById(rootView, id);
      if (qrBitmap == null) {
        break missingId;
      }

      // The cast runs only after all eight lookups succeed, so a root that is not a
      // ConstraintLayout fails here with a ClassCastException instead of the missing-view error.
      return new FragmentUserGuideBinding((ConstraintLayout) rootView, cvQrContainer, deviceName,
          helpIcon, helpText, icloudTipsGroup, icloudTipsText, motoMoverInstalled, qrBitmap);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable name of
    // the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
