/*
 * Wraps the footer_sending_data layout. inflate builds the view tree detached, adds it to a parent
 * when asked, then passes it to bind. bind looks up the transfer_notice child and keeps it
 * alongside the root ConstraintLayout. If that child is absent, bind throws NullPointerException
 * naming the resource, so a caller gets either a fully populated binding or none.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.olddevice.R;

public final class FooterSendingDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat transferNotice;

  private FooterSendingDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat transferNotice) {
    this.rootView = rootView;
    this.transferNotice = transferNotice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterSendingDataBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent type from which to build layout params for the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterSendingDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than the parent, and
    // that root is what bind expects.
    View root = inflater.inflate(R.layout.footer_sending_data, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterSendingDataBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.transfer_notice;
      LinearLayoutCompat transferNotice = ViewBindings.findChildViewById(rootView, id);
      if (transferNotice == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new FooterSendingDataBinding((ConstraintLayout) rootView, transferNotice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
