/*
 * Binds the views of the activity_oobe_entry layout to typed fields, so callers reach them without
 * repeated lookups. A caller either inflates the layout through one of the two inflate overloads,
 * which hand the new root to bind, or passes an already inflated root straight to bind. bind looks
 * up each required child by ID in a fixed order and builds the object only when every one is
 * found. The first absent view ends the search and raises an exception naming that view's
 * resource. Every reference is final, so the object keeps the views that were present when bind
 * ran.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.setupwizardlib.view.ButtonBarLayout;
import com.motorola.cn.migrate.newdevice.R;

/**
 * Instances come only from bind, because the constructor is private; each public field points to a
 * descendant of the root.
 */
public final class ActivityOobeEntryBinding implements ViewBinding {
  /**
   * bind casts the view it is given to ConstraintLayout, so the layout's root element must be that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSkip;

  @NonNull
  public final ConstraintLayout btnTypeIos;

  @NonNull
  public final ConstraintLayout btnTypeMoto;

  @NonNull
  public final ConstraintLayout btnTypeOther;

  @NonNull
  public final TextView descInOobe;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final TextView iphoneDescription;

  @NonNull
  public final ImageView iphoneIcon;

  @NonNull
  public final TextView iphoneTitle;

  @NonNull
  public final TextView motoBrandDescription;

  @NonNull
  public final ImageView motoBrandIcon;

  @NonNull
  public final TextView motoBrandTitle;

  @NonNull
  public final TextView motoMoverSlogan;

  @NonNull
  public final ImageView moverIconOobe;

  @NonNull
  public final TextView otherBrandDescription;

  @NonNull
  public final ImageView otherBrandIcon;

  @NonNull
  public final TextView otherBrandTitle;

  @NonNull
  public final TextView titleInOobe;

  @NonNull
  public final ButtonBarLayout viewFooter;

  /**
   * The parameter order must match the call at the end of bind, so adding a view means changing
   * both places.
   */
  private ActivityOobeEntryBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSkip,
      @NonNull ConstraintLayout btnTypeIos, @NonNull ConstraintLayout btnTypeMoto,
      @NonNull ConstraintLayout btnTypeOther, @NonNull TextView descInOobe,
      @NonNull View dividerLine, @NonNull TextView iphoneDescription, @NonNull ImageView iphoneIcon,
      @NonNull TextView iphoneTitle, @NonNull TextView motoBrandDescription,
      @NonNull ImageView motoBrandIcon, @NonNull TextView motoBrandTitle,
      @NonNull TextView motoMoverSlogan, @NonNull ImageView moverIconOobe,
      @NonNull TextView otherBrandDescription, @NonNull ImageView otherBrandIcon,
      @NonNull TextView otherBrandTitle, @NonNull TextView titleInOobe,
      @NonNull ButtonBarLayout viewFooter) {
    this.rootView = rootView;
    this.btnSkip = btnSkip;
    this.btnTypeIos = btnTypeIos;
    this.btnTypeMoto = btnTypeMoto;
    this.btnTypeOther = btnTypeOther;
    this.descInOobe = descInOobe;
    this.dividerLine = dividerLine;
    this.iphoneDescription = iphoneDescription;
    this.iphoneIcon = iphoneIcon;
    this.iphoneTitle = iphoneTitle;
    this.motoBrandDescription = motoBrandDescription;
    this.motoBrandIcon = motoBrandIcon;
    this.motoBrandTitle = motoBrandTitle;
    this.motoMoverSlogan = motoMoverSlogan;
    this.moverIconOobe = moverIconOobe;
    this.otherBrandDescription = otherBrandDescription;
    this.otherBrandIcon = otherBrandIcon;
    this.otherBrandTitle = otherBrandTitle;
    this.titleInOobe = titleInOobe;
    this.viewFooter = viewFooter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root instance on every call; it is never reassigned after construction.
    return rootView;
  }

  @NonNull
  public static ActivityOobeEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling inflate(inflater, null, false): the root has no parent to attach to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOobeEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent; with attaching on, it would return parent, and bind would search and cast the wrong
    // view.
    View root = inflater.inflate(R.layout.activity_oobe_entry, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOobeEntryBinding bind(@NonNull View rootView) {
    // After a break, id still holds the ID whose lookup failed, which the error path uses to name
    // that view.
    int id;
    // Any failed lookup breaks out of this labelled block to the error path below, so only a run
    // in which every view is found reaches the return.
    missingId: {
      id = R.id.btnSkip;
      // Returns null when no view under rootView has this ID. A view of a different class would
      // fail the assignment with a ClassCastException, not a null.
      Button btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.btn_type_ios;
      ConstraintLayout btnTypeIos = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeIos == null) {
        break missingId;
      }

      id = R.id.btn_type_moto;
      ConstraintLayout btnTypeMoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeMoto == null) {
        break missingId;
      }

      id = R.id.btn_type_other;
      ConstraintLayout btnTypeOther = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeOther == null) {
        break missingId;
      }

      id = R.id.desc_in_oobe;
      TextView descInOobe = ViewBindings.findChildViewById(rootView, id);
      if (descInOobe == null) {
        break missingId;
      }

      id = R.id.divider_line;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.iphone_description;
      TextView iphoneDescription = ViewBindings.findChildViewById(rootView, id);
      if (iphoneDescription == null) {
        break missingId;
      }

      id = R.id.iphone_icon;
      ImageView iphoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (iphoneIcon == null) {
        break missingId;
      }

      id = R.id.iphone_title;
      TextView iphoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (iphoneTitle == null) {
        break missingId;
      }

      id = R.id.moto_brand_description;
      TextView motoBrandDescription = ViewBindings.findChildViewById(rootView, id);
      if (motoBrandDescription == null) {
        break missingId;
      }

      id = R.id.moto_brand_icon;
      ImageView motoBrandIcon = ViewBindings.findChildViewById(rootView, id);
      if (motoBrandIcon == null) {
        break missingId;
      }

      id = R.id.moto_brand_title;
      TextView motoBrandTitle = ViewBindings.findChildViewById(rootView, id);
      if (motoBrandTitle == null) {
        break missingId;
      }

      id = R.id.moto_mover_slogan;
      TextView motoMoverSlogan = ViewBindings.findChildViewById(rootView, id);
      if (motoMoverSlogan == null) {
        break missingId;
      }

      id = R.id.mover_icon_oobe;
      ImageView moverIconOobe = ViewBindings.findChildViewById(rootView, id);
      if (moverIconOobe == null) {
        break missingId;
      }

      id = R.id.other_brand_description;
      TextView otherBrandDescription = ViewBindings.findChildViewById(rootView, id);
      if (otherBrandDescription == null) {
        break missingId;
      }

      id = R.id.other_brand_icon;
      ImageView otherBrandIcon = ViewBindings.findChildViewById(rootView, id);
      if (otherBrandIcon == null) {
        break missingId;
      }

      id = R.id.other_brand_title;
      TextView otherBrandTitle = ViewBindings.findChildViewById(rootView, id);
      if (otherBrandTitle == null) {
        break missingId;
      }

      id = R.id.title_in_oobe;
      TextView titleInOobe = ViewBindings.findChildViewById(rootView, id);
      if (titleInOobe == null) {
        break missingId;
      }

      id = R.id.view_footer;
      // Lookups run in a fixed order, so only the first missing view is reported: if both btnSkip
      // and view_footer are absent, the message names btnSkip.
      ButtonBarLayout viewFooter = ViewBindings.findChildViewById(rootView, id);
      if (viewFooter == null) {
        break missingId;
      }

      // All children are found by this point, but this cast still throws a ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new ActivityOobeEntryBinding((ConstraintLayout) rootView, btnSkip, btnTypeIos,
          btnTypeMoto, btnTypeOther, descInOobe, dividerLine, iphoneDescription, iphoneIcon,
          iphoneTitle, motoBrandDescription, motoBrandIcon, motoBrandTitle, motoMoverSlogan,
          moverIconOobe, otherBrandDescription, otherBrandIcon, otherBrandTitle, titleInOobe,
          viewFooter);
    }
    // getResourceName turns the numeric ID into its full name, in the form package:type/entry; it
    // throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries that resource name, so the missing element can be found in the layout
    // file.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
