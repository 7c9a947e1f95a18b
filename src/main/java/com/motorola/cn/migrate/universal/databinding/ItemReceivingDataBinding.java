/*
 * Wraps item_receiving_data, a row showing a category icon, a name container, name and count texts
 * and a linear progress indicator. inflate creates the row detached, optionally adds it to parent,
 * then runs bind. bind looks up the five children in order and either builds the binding or throws
 * NullPointerException naming the first id that is absent. The wrapper keeps no state beyond these
 * final view references and the root.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.motorola.cn.migrate.universal.R;

public final class ItemReceivingDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView categoryIcon;

  @NonNull
  public final LinearLayout categoryNameContent;

  @NonNull
  public final MaterialTextView itemCount;

  @NonNull
  public final MaterialTextView itemName;

  @NonNull
  public final LinearProgressIndicator itemProgress;

  private ItemReceivingDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView categoryIcon, @NonNull LinearLayout categoryNameContent,
      @NonNull MaterialTextView itemCount, @NonNull MaterialTextView itemName,
      @NonNull LinearProgressIndicator itemProgress) {
    this.rootView = rootView;
    this.categoryIcon = categoryIcon;
    this.categoryNameContent = categoryNameContent;
    this.itemCount = itemCount;
    this.itemName = itemName;
    this.itemProgress = itemProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReceivingDataBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row root gets no layout params built from a parent's type.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReceivingDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater create layout params that match the
    // parent's type, for rows that a container such as a list adds itself.
    View root = inflater.inflate(R.layout.item_receiving_data, parent, false);
    if (attachToParent) {
      // Only attach directly when the caller does not add the row itself; parent must then be
      // non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReceivingDataBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // The lookups run icon, name container, count, name, progress; the first one absent decides
      // the id named in the error.
      id = R.id.category_icon;
      ShapeableImageView categoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (categoryIcon == null) {
        break missingId;
      }

      id = R.id.category_name_content;
      // The container is looked up like any other child; the views it holds are not bound here
      // unless they are among the lookups below.
      LinearLayout categoryNameContent = ViewBindings.findChildViewById(rootView, id);
      if (categoryNameContent == null) {
        break missingId;
      }

      id = R.id.item_count;
      MaterialTextView itemCount = ViewBindings.findChildViewById(rootView, id);
      if (itemCount == null) {
        break missingId;
      }

      id = R.id.item_name;
      MaterialTextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_progress;
      // The progress indicator is resolved by id like the text views; a view of another class at
      // this id throws ClassCastException on assignment.
      LinearProgressIndicator itemProgress = ViewBindings.findChildViewById(rootView, id);
      if (itemProgress == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast assumes the row's root is a
      // ConstraintLayout.
      return new ItemReceivingDataBinding((ConstraintLayout) rootView, categoryIcon,
          categoryNameContent, itemCount, itemName, itemProgress);
    }
    // id still holds the failed lookup's resource, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
