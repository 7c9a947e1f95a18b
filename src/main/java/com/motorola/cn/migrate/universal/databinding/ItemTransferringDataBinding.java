/*
 * Wraps the item_transferring_data layout tree and exposes its three required children: an image
 * view, a text view and a progress bar. Both inflate overloads pass the inflated tree to bind,
 * which checks the children by id and builds the binding only when all three are present, so the
 * public fields are never null.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.motorola.cn.migrate.universal.R;

public final class ItemTransferringDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView categoryIcon;

  @NonNull
  public final MaterialTextView categoryNameContent;

  @NonNull
  public final ProgressBar itemProgress;

  private ItemTransferringDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView categoryIcon, @NonNull MaterialTextView categoryNameContent,
      @NonNull ProgressBar itemProgress) {
    this.rootView = rootView;
    this.categoryIcon = categoryIcon;
    this.categoryNameContent = categoryNameContent;
    this.itemProgress = itemProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransferringDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransferringDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root; a non-null parent only supplies
    // layout params here, and the add step follows separately.
    View root = inflater.inflate(R.layout.item_transferring_data, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransferringDataBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first view that is missing.
    int id;
    // The lookup order is category_icon, category_name_content, item_progress. For example, if
    // only item_progress is absent, id ends as R.id.item_progress and that is the name in the
    // message.
    missingId: {
      id = R.id.category_icon;
      ShapeableImageView categoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (categoryIcon == null) {
        break missingId;
      }

      id = R.id.category_name_content;
      MaterialTextView categoryNameContent = ViewBindings.findChildViewById(rootView, id);
      if (categoryNameContent == null) {
        break missingId;
      }

      id = R.id.item_progress;
      ProgressBar itemProgress = ViewBindings.findChildViewById(rootView, id);
      if (itemProgress == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; if the root is not a ConstraintLayout, the
      // cast throws a ClassCastException.
      return new ItemTransferringDataBinding((ConstraintLayout) rootView, categoryIcon,
          categoryNameContent, itemProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
