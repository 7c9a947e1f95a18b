/*
 * Binds the instruction_part_settings layout to typed fields. inflate builds the view tree from
 * that layout and passes its root to bind. bind finds the dot image and the two text views by ID
 * and stores them, with the root, in final fields. Either path returns a binding only when every
 * required child exists, because bind throws instead of returning a partial one. layoutRoot and
 * getRoot() refer to the same ConstraintLayout object.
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

public final class InstructionPartSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dot;

  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final TextView partSettingsDesc;

  @NonNull
  public final TextView partSettingsTitle;

  private InstructionPartSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView dot,
      @NonNull ConstraintLayout layoutRoot, @NonNull TextView partSettingsDesc,
      @NonNull TextView partSettingsTitle) {
    this.rootView = rootView;
    this.dot = dot;
    this.layoutRoot = layoutRoot;
    this.partSettingsDesc = partSettingsDesc;
    this.partSettingsTitle = partSettingsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionPartSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container-specific layout params and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionPartSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it. Attaching is
    // done separately below, so the value handed to bind is always the inflated layout root. When
    // attachToParent is true, parent must be non-null for addView to work.
    View root = inflater.inflate(R.layout.instruction_part_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionPartSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out leaves id naming the first child that
    // was not found, and later children are not searched. Example: if both part_settings_desc and
    // part_settings_title are absent, the error names part_settings_desc, because it is checked
    // first.
    missingId: {
      id = R.id.dot;
      ImageView dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      // The root itself is used as layoutRoot, cast rather than searched for. A root that is not a
      // ConstraintLayout fails here with ClassCastException.
      ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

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

      return new InstructionPartSettingsBinding((ConstraintLayout) rootView, dot, layoutRoot,
          partSettingsDesc, partSettingsTitle);
    }
    // getResourceName turns the numeric id back into its package:type/entry name, ending for
    // example in id/dot, so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
