/*
 * Binds the migration_instruction layout, which combines plain views with six included
 * sub-layouts. bind looks up each child by ID in a fixed order. For included parts, it finds the
 * include's root view and hands it to the sub-layout's own bind, storing the nested binding rather
 * than the raw view. The result exposes both direct views and nested bindings through final
 * fields. Any missing view, at this level or inside an included part, throws before a binding is
 * built.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.olddevice.R;

public final class MigrationInstructionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descPart;

  @NonNull
  public final TextView descTitle;

  @NonNull
  public final ImageView iconApps;

  @NonNull
  public final InstructionPartCloudBinding includedPartCloud;

  @NonNull
  public final InstructionPartOtherBinding includedPartOther;

  @NonNull
  public final InstructionPartRedundantContactBinding includedPartRedundantContact;

  @NonNull
  public final InstructionPartWidgetBinding includedPartWidget;

  @NonNull
  public final InstructionPartBulletTextDesc2Binding instructionText;

  @NonNull
  public final InstructionPartBulletTextDesc1Binding instructionText1;

  @NonNull
  public final ImageButton nontransferableClickable;

  @NonNull
  public final TextView redundantTitle;

  @NonNull
  public final ConstraintLayout rowAppsContainer;

  @NonNull
  public final TextView titlePart;

  private MigrationInstructionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descPart, @NonNull TextView descTitle, @NonNull ImageView iconApps,
      @NonNull InstructionPartCloudBinding includedPartCloud,
      @NonNull InstructionPartOtherBinding includedPartOther,
      @NonNull InstructionPartRedundantContactBinding includedPartRedundantContact,
      @NonNull InstructionPartWidgetBinding includedPartWidget,
      @NonNull InstructionPartBulletTextDesc2Binding instructionText,
      @NonNull InstructionPartBulletTextDesc1Binding instructionText1,
      @NonNull ImageButton nontransferableClickable, @NonNull TextView redundantTitle,
      @NonNull ConstraintLayout rowAppsContainer, @NonNull TextView titlePart) {
    this.rootView = rootView;
    this.descPart = descPart;
    this.descTitle = descTitle;
    this.iconApps = iconApps;
    this.includedPartCloud = includedPartCloud;
    this.includedPartOther = includedPartOther;
    this.includedPartRedundantContact = includedPartRedundantContact;
    this.includedPartWidget = includedPartWidget;
    this.instructionText = instructionText;
    this.instructionText1 = instructionText1;
    this.nontransferableClickable = nontransferableClickable;
    this.redundantTitle = redundantTitle;
    this.rowAppsContainer = rowAppsContainer;
    this.titlePart = titlePart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MigrationInstructionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; the caller owns attaching the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MigrationInstructionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; the optional addView below needs parent to be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.migration_instruction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MigrationInstructionBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the view being searched, so a break reports the first absent one; later lookups,
    // including nested binds, do not run after a miss.
    missingId: {
      id = R.id.desc_part;
      TextView descPart = ViewBindings.findChildViewById(rootView, id);
      if (descPart == null) {
        break missingId;
      }

      id = R.id.desc_title;
      TextView descTitle = ViewBindings.findChildViewById(rootView, id);
      if (descTitle == null) {
        break missingId;
      }

      id = R.id.icon_apps;
      ImageView iconApps = ViewBindings.findChildViewById(rootView, id);
      if (iconApps == null) {
        break missingId;
      }

      // Included parts are first located as plain Views, because only the nested binding knows
      // their inner structure.
      id = R.id.included_part_cloud;
      View includedPartCloud = ViewBindings.findChildViewById(rootView, id);
      if (includedPartCloud == null) {
        break missingId;
      }
      // The nested bind validates the included part's own children. A failure there throws its own
      // exception naming the inner id, and it escapes this method directly, not through the
      // missingId path below.
      InstructionPartCloudBinding binding_includedPartCloud = InstructionPartCloudBinding.bind(includedPartCloud);

      id = R.id.included_part_other;
      View includedPartOther = ViewBindings.findChildViewById(rootView, id);
      if (includedPartOther == null) {
        break missingId;
      }
      InstructionPartOtherBinding binding_includedPartOther = InstructionPartOtherBinding.bind(includedPartOther);

      id = R.id.included_part_redundant_contact;
      View includedPartRedundantContact = ViewBindings.findChildViewById(rootView, id);
      if (includedPartRedundantContact == null) {
        break missingId;
      }
      InstructionPartRedundantContactBinding binding_includedPartRedundantContact = InstructionPartRedundantContactBinding.bind(includedPartRedundantContact);

      id = R.id.included_part_widget;
      View includedPartWidget = ViewBindings.findChildViewById(rootView, id);
      if (includedPartWidget == null) {
        break missingId;
      }
      // InstructionPartWidgetBinding.bind casts its argument to ConstraintLayout, so the view with
      // id included_part_widget must be one, or a ClassCastException escapes here.
      InstructionPartWidgetBinding binding_includedPartWidget = InstructionPartWidgetBinding.bind(includedPartWidget);

      id = R.id.instruction_text;
      View instructionText = ViewBindings.findChildViewById(rootView, id);
      if (instructionText == null) {
        break missingId;
      }
      // instruction_text maps to the Desc2 binding and instruction_text_1 maps to Desc1. Swapping
      // the layouts behind these ids would fail inside the nested bind if their children differ.
      InstructionPartBulletTextDesc2Binding binding_instructionText = InstructionPartBulletTextDesc2Binding.bind(instructionText);

      id = R.id.instruction_text_1;
      View instructionText1 = ViewBindings.findChildViewById(rootView, id);
      if (instructionText1 == null) {
        break missingId;
      }
      InstructionPartBulletTextDesc1Binding binding_instructionText1 = InstructionPartBulletTextDesc1Binding.bind(instructionText1);

      id = R.id.nontransferable_clickable;
      ImageButton nontransferableClickable = ViewBindings.findChildViewById(rootView, id);
      if (nontransferableClickable == null) {
        break missingId;
      }

      id = R.id.redundant_title;
      TextView redundantTitle = ViewBindings.findChildViewById(rootView, id);
      if (redundantTitle == null) {
        break missingId;
      }

      id = R.id.row_apps_container;
      ConstraintLayout rowAppsContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowAppsContainer == null) {
        break missingId;
      }

      id = R.id.title_part;
      TextView titlePart = ViewBindings.findChildViewById(rootView, id);
      if (titlePart == null) {
        break missingId;
      }

      // Every argument is non-null at this point, because each lookup above either succeeded or
      // left the block. The root cast still needs a ConstraintLayout.
      return new MigrationInstructionBinding((ConstraintLayout) rootView, descPart, descTitle,
          iconApps, binding_includedPartCloud, binding_includedPartOther,
          binding_includedPartRedundantContact, binding_includedPartWidget, binding_instructionText,
          binding_instructionText1, nontransferableClickable, redundantTitle, rowAppsContainer,
          titlePart);
    }
    // id still holds the outer id that failed, for example one ending in id/title_part, giving the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
