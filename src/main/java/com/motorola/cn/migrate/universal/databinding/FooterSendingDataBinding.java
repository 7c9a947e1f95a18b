/*
 * Wraps this package's footer_sending_data layout, which holds a completion button as well as the
 * transfer notice. inflate creates the tree without attaching it, adds it to parent when asked and
 * hands it to bind. bind looks up each required child in a fixed order. It either returns the
 * binding or throws NullPointerException naming the first id it could not find, so both public
 * fields are always set on a returned object.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.motorola.cn.migrate.universal.R;

public final class FooterSendingDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton transferCompeteBtn;

  @NonNull
  public final LinearLayoutCompat transferNotice;

  private FooterSendingDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton transferCompeteBtn, @NonNull LinearLayoutCompat transferNotice) {
    this.rootView = rootView;
    this.transferCompeteBtn = transferCompeteBtn;
    this.transferNotice = transferNotice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterSendingDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterSendingDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the layout root itself; parent is still passed so the inflater
    // can build layout params for it.
    View root = inflater.inflate(R.layout.footer_sending_data, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterSendingDataBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // The button is looked up first, so if both views were absent the error would name
      // transfer_compete_btn, because the first failure stops the search.
      id = R.id.transfer_compete_btn;
      MaterialButton transferCompeteBtn = ViewBindings.findChildViewById(rootView, id);
      if (transferCompeteBtn == null) {
        break missingId;
      }

      // Reassigning id before each lookup keeps the error message pointing at the view that
      // actually failed.
      id = R.id.transfer_notice;
      LinearLayoutCompat transferNotice = ViewBindings.findChildViewById(rootView, id);
      if (transferNotice == null) {
        break missingId;
      }

      return new FooterSendingDataBinding((ConstraintLayout) rootView, transferCompeteBtn,
          transferNotice);
    }
    // getResourceName turns the int id into its package:type/entry name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
