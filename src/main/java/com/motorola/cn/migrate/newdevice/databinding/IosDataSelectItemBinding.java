/*
 * Binds an iOS data-select row with a checkbox, an icon, a title and a summary. The row's root is
 * exposed twice, as the root and as dataSelectItem, because bind takes that field from the root by
 * cast instead of from a child lookup. inflate loads the row layout and calls bind. The four child
 * lookups run in order, and the first missing one ends bind with an exception.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

public final class IosDataSelectItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, so listeners or state set through either field act on the one root
   * view.
   */
  @NonNull
  public final ConstraintLayout dataSelectItem;

  @NonNull
  public final CheckBox itemCheckBox;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView summary;

  private IosDataSelectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dataSelectItem, @NonNull CheckBox itemCheckBox,
      @NonNull ImageView itemIcon, @NonNull TextView itemTitle, @NonNull TextView summary) {
    this.rootView = rootView;
    this.dataSelectItem = dataSelectItem;
    this.itemCheckBox = itemCheckBox;
    this.itemIcon = itemIcon;
    this.itemTitle = itemTitle;
    this.summary = summary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IosDataSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent needs a non-null parent, because addView is called on it directly.
   */
  @NonNull
  public static IosDataSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ios_data_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IosDataSelectItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // This cast comes first and is never null-checked, so a root of the wrong type throws a
      // ClassCastException before any child is looked up. This view can never be reported as the
      // missing id.
      ConstraintLayout dataSelectItem = (ConstraintLayout) rootView;

      id = R.id.item_check_box;
      CheckBox itemCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (itemCheckBox == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // summary is the last check; reaching the return means all four children were found.
      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      return new IosDataSelectItemBinding(dataSelectItem, dataSelectItem, itemCheckBox, itemIcon,
          itemTitle, summary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
