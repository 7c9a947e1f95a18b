/*
 * Binds the nontranferable_activity layout, holding a RecyclerView and a description text view.
 * inflate creates the tree and passes its root to bind. bind checks both children before building
 * the binding and throws on the first one absent, so the fields are never null.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.olddevice.R;

public final class NontranferableActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView apkGrid;

  @NonNull
  public final TextView description;

  private NontranferableActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView apkGrid, @NonNull TextView description) {
    this.rootView = rootView;
    this.apkGrid = apkGrid;
    this.description = description;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NontranferableActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root is left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NontranferableActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument only shapes layout params; attaching is done explicitly after inflation
    // and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.nontranferable_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NontranferableActivityBinding bind(@NonNull View rootView) {
    int id;
    // apk_grid is checked before description, so if both are missing, the error reports apk_grid.
    // id is set ahead of each lookup for that reason.
    missingId: {
      id = R.id.apk_grid;
      RecyclerView apkGrid = ViewBindings.findChildViewById(rootView, id);
      if (apkGrid == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new NontranferableActivityBinding((ConstraintLayout) rootView, apkGrid, description);
    }
    // Converts the failing id to its resource name, such as one ending in id/description, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
