/*
 * Wraps select_all_layout, whose one required child is the select_all_text Button, kept alongside
 * the root ConstraintLayout. inflate builds the tree detached, adds it to parent when asked and
 * calls bind. bind throws NullPointerException naming select_all_text if that button is absent.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;

public final class SelectAllLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button selectAllText;

  private SelectAllLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button selectAllText) {
    this.rootView = rootView;
    this.selectAllText = selectAllText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectAllLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so no parent layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectAllLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A detached inflate returns the layout's own root, which bind then casts.
    View root = inflater.inflate(R.layout.select_all_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectAllLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.select_all_text;
      // A view of another class at this id throws ClassCastException on assignment rather than
      // returning null.
      Button selectAllText = ViewBindings.findChildViewById(rootView, id);
      if (selectAllText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new SelectAllLayoutBinding((ConstraintLayout) rootView, selectAllText);
    }
    // With a single lookup, the only id this message can name is select_all_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
