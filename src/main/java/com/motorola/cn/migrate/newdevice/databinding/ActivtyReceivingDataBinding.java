/*
 * Wraps the activty_receiving_data layout, a ConstraintLayout root that holds one RecyclerView.
 * The inflate overloads feed bind, which resolves that list or throws an exception naming the
 * missing id. With only one lookup that can fail, a plain if takes the place of a labelled block.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

/**
 * Binds activty_receiving_data (the typo is in the layout name); its one required view is
 * sendingList.
 */
public final class ActivtyReceivingDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the reference is held. No adapter or layout manager is set here, so the owner must supply
   * both before the list shows any rows.
   */
  @NonNull
  public final RecyclerView sendingList;

  private ActivtyReceivingDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView sendingList) {
    this.rootView = rootView;
    this.sendingList = sendingList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivtyReceivingDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivtyReceivingDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.activty_receiving_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivtyReceivingDataBinding bind(@NonNull View rootView) {
    int id = R.id.sending_list;
    RecyclerView sendingList = ViewBindings.findChildViewById(rootView, id);
    if (sendingList == null) {
      // Turns the numeric id into its resource name for the error text.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the root is not a ConstraintLayout.
    return new ActivtyReceivingDataBinding((ConstraintLayout) rootView, sendingList);
  }
}
