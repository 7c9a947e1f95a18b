/*
 * Wraps the instruction_part_cloud layout: a ConstraintLayout root holding a title TextView, a
 * description TextView and the row_icon_cloud ImageView. inflate builds the tree and hands it to
 * bind. bind looks the children up in the order description, title, icon, and throws with the
 * first missing id's resource name.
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

public final class InstructionPartCloudBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView partSettingsDesc;

  @NonNull
  public final TextView partSettingsTitle;

  @NonNull
  public final ImageView rowIconCloud;

  private InstructionPartCloudBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView partSettingsDesc, @NonNull TextView partSettingsTitle,
      @NonNull ImageView rowIconCloud) {
    this.rootView = rootView;
    this.partSettingsDesc = partSettingsDesc;
    this.partSettingsTitle = partSettingsTitle;
    this.rowIconCloud = rowIconCloud;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionPartCloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionPartCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Added to the parent only after inflating, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.instruction_part_cloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionPartCloudBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report the id that was not found.
    int id;
    // id is set before each lookup, so after a break it holds the first view not found. For
    // example, if the title is missing, the message names part_settings_title and the icon is
    // never looked up.
    missingId: {
      id = R.id.part_settings_desc;
      // Searches the views under rootView for this id; null means the layout lacks it.
      TextView partSettingsDesc = ViewBindings.findChildViewById(rootView, id);
      if (partSettingsDesc == null) {
        break missingId;
      }

      id = R.id.part_settings_title;
      TextView partSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (partSettingsTitle == null) {
        break missingId;
      }

      id = R.id.row_icon_cloud;
      ImageView rowIconCloud = ViewBindings.findChildViewById(rootView, id);
      if (rowIconCloud == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new InstructionPartCloudBinding((ConstraintLayout) rootView, partSettingsDesc, partSettingsTitle, rowIconCloud);
    }
    // The numeric id is turned into its resource name so the exception says which view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
