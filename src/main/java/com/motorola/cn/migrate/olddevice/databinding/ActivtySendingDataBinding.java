/*
 * View binding for the activty_sending_data layout, exposing its RecyclerView under a
 * ConstraintLayout root. The inflate overloads inflate the layout unattached, optionally add it to
 * the parent, and pass it to bind. bind throws an exception naming the id if the list is not
 * found.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.olddevice.R;

public final class ActivtySendingDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView sendingList;

  private ActivtySendingDataBinding(@NonNull ConstraintLayout rootView,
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
  public static ActivtySendingDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivtySendingDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activty_sending_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivtySendingDataBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The id is set before the lookup so the error message below can name it.
      id = R.id.sending_list;
      RecyclerView sendingList = ViewBindings.findChildViewById(rootView, id);
      if (sendingList == null) {
        break missingId;
      }

      // The root view must be a ConstraintLayout or the cast fails.
      return new ActivtySendingDataBinding((ConstraintLayout) rootView, sendingList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
