/*
 * Binds the instruction_part_widget layout to typed fields. inflate builds the views and forwards
 * the root to bind. bind resolves the two text views and the row icon by ID, then wraps them and
 * the root in an immutable binding. A missing child makes bind throw, so a returned binding never
 * holds null views.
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

public final class InstructionPartWidgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView partSettingsDesc;

  @NonNull
  public final TextView partSettingsTitle;

  @NonNull
  public final ImageView rowIconWidget;

  private InstructionPartWidgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView partSettingsDesc, @NonNull TextView partSettingsTitle,
      @NonNull ImageView rowIconWidget) {
    this.rootView = rootView;
    this.partSettingsDesc = partSettingsDesc;
    this.partSettingsTitle = partSettingsTitle;
    this.rowIconWidget = rowIconWidget;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionPartWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is created detached and without layout params from
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionPartWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the view is added explicitly afterwards so that
    // bind always receives the layout's own root. attachToParent true with a null parent cannot
    // reach addView successfully.
    View root = inflater.inflate(R.layout.instruction_part_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionPartWidgetBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so on break it identifies the failing child. Lookups run
    // in the order desc, title, icon, and the first miss ends the search.
    missingId: {
      id = R.id.part_settings_desc;
      TextView partSettingsDesc = ViewBindings.findChildViewById(rootView, id);
      if (partSettingsDesc == null) {
        break missingId;
      }

      id = R.id.part_settings_title;
      TextView partSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (partSettingsTitle == null) {
        break missingId;
      }

      id = R.id.row_icon_widget;
      ImageView rowIconWidget = ViewBindings.findChildViewById(rootView, id);
      if (rowIconWidget == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the cast throws ClassCastException otherwise, even
      // after all three children were found.
      return new InstructionPartWidgetBinding((ConstraintLayout) rootView, partSettingsDesc,
          partSettingsTitle, rowIconWidget);
    }
    // The resource name of the last id tried, such as one ending in id/row_icon_widget, makes the
    // exception point at the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
