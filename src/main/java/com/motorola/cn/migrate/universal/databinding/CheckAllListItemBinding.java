/*
 * Wraps the check_all_list_item layout so callers reach its check box and title as typed fields
 * instead of repeating id lookups. Both inflate overloads end in bind, which finds each child by
 * id, casts the root, and either builds the binding or throws a NullPointerException naming the
 * first view it could not find. The root ConstraintLayout is exposed twice: through getRoot() and
 * as the dataSelectItem field.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;

public final class CheckAllListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout dataSelectItem;

  @NonNull
  public final CheckBox itemCheckBox;

  @NonNull
  public final TextView itemTitle;

  private CheckAllListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dataSelectItem, @NonNull CheckBox itemCheckBox,
      @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.dataSelectItem = dataSelectItem;
    this.itemCheckBox = itemCheckBox;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckAllListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckAllListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the parent supply layout params for the
    // root but leaves attaching to the next step. The one-argument overload passes null, so the
    // root's layout_ attributes get no parent to resolve against.
    View root = inflater.inflate(R.layout.check_all_list_item, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckAllListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // dataSelectItem is the root itself, not a child lookup, so no id is recorded for it. A root
      // that is not a ConstraintLayout fails here with ClassCastException rather than with the
      // missing-view message.
      ConstraintLayout dataSelectItem = (ConstraintLayout) rootView;

      id = R.id.item_check_box;
      CheckBox itemCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (itemCheckBox == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      return new CheckAllListItemBinding((ConstraintLayout) rootView, dataSelectItem, itemCheckBox,
          itemTitle);
    }
    // Example: if item_check_box is found but item_title is not, id still holds R.id.item_title,
    // and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
