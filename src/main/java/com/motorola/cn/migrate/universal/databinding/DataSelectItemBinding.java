/*
 * Binds one data_select_item row: category icon, name, a marquee summary, a loading animation
 * view, a divider and a check box, all under a ConstraintLayout root. inflate builds the tree and
 * passes it to bind. bind checks the six ids in declaration order and stops at the first absent
 * one with a NullPointerException naming it. The summary and loading views must be the custom
 * MoverMarqueeTV and ColorAdaptiveAnimView classes; a view of another class under those ids fails
 * the assignment cast.
 */
package com.motorola.cn.migrate.universal.databinding;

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

import com.motorola.cn.migrate.universal.R;
import com.motorola.cn.migrate.universal.widgets.ColorAdaptiveAnimView;
import com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV;

public final class DataSelectItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cateIcon;

  @NonNull
  public final TextView categoryName;

  @NonNull
  public final MoverMarqueeTV categorySummary;

  @NonNull
  public final ColorAdaptiveAnimView contentLoading;

  /**
   * Typed as plain View, so a view of any class with the divider_line id satisfies this field.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final CheckBox itemCheck;

  private DataSelectItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cateIcon,
      @NonNull TextView categoryName, @NonNull MoverMarqueeTV categorySummary,
      @NonNull ColorAdaptiveAnimView contentLoading, @NonNull View dividerLine,
      @NonNull CheckBox itemCheck) {
    this.rootView = rootView;
    this.cateIcon = cateIcon;
    this.categoryName = categoryName;
    this.categorySummary = categorySummary;
    this.contentLoading = contentLoading;
    this.dividerLine = dividerLine;
    this.itemCheck = itemCheck;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DataSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only for layout params; attachToParent controls whether the
    // view is added.
    View root = inflater.inflate(R.layout.data_select_item, parent, false);
    // attachToParent true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataSelectItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cate_icon;
      ImageView cateIcon = ViewBindings.findChildViewById(rootView, id);
      if (cateIcon == null) {
        break missingId;
      }

      id = R.id.category_name;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      id = R.id.category_summary;
      // The result is cast to MoverMarqueeTV on assignment, so a different view class with this id
      // throws ClassCastException, not the missing-view exception.
      MoverMarqueeTV categorySummary = ViewBindings.findChildViewById(rootView, id);
      if (categorySummary == null) {
        break missingId;
      }

      id = R.id.content_loading;
      ColorAdaptiveAnimView contentLoading = ViewBindings.findChildViewById(rootView, id);
      if (contentLoading == null) {
        break missingId;
      }

      id = R.id.divider_line;
      // This lookup cannot fail because of the view's class, since any View matches the declared
      // type; it fails only when the id is absent.
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.item_check;
      CheckBox itemCheck = ViewBindings.findChildViewById(rootView, id);
      if (itemCheck == null) {
        break missingId;
      }

      // The root cast happens only after all six lookups succeed, so a missing child is reported
      // before a root of the wrong type.
      return new DataSelectItemBinding((ConstraintLayout) rootView, cateIcon, categoryName,
          categorySummary, contentLoading, dividerLine, itemCheck);
    }
    // Example: if cate_icon, category_name and category_summary resolve but content_loading does
    // not, the message names R.id.content_loading, and divider_line and item_check are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
