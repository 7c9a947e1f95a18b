/*
 * Wraps the instruction_part_redundant_contact layout: a ConstraintLayout root holding a title
 * TextView, a description TextView and a dot ImageView. inflate builds the tree and calls bind.
 * bind looks the children up in the order desc, dot, title, and throws with the resource name of
 * the first id it cannot find.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.olddevice.R;

public final class InstructionPartRedundantContactBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView desc;

  @NonNull
  public final ImageView dot;

  @NonNull
  public final TextView title;

  private InstructionPartRedundantContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView desc, @NonNull ImageView dot, @NonNull TextView title) {
    this.rootView = rootView;
    this.desc = desc;
    this.dot = dot;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionPartRedundantContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionPartRedundantContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Added to the parent only after inflating, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.instruction_part_redundant_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionPartRedundantContactBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report the id that was not found.
    int id;
    // A break leaves id holding the first view not found. For example, a missing dot stops the
    // search there, and the title is never looked up.
    missingId: {
      id = R.id.desc;
      // Searches the views under rootView; null means no view with this id exists there.
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.dot;
      ImageView dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new InstructionPartRedundantContactBinding((ConstraintLayout) rootView, desc, dot,
          title);
    }
    // The numeric id becomes its resource name, so the exception message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
