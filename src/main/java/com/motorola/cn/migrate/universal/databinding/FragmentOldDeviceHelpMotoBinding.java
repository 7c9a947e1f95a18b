/*
 * Wraps fragment_old_device_help_moto, a help screen made of a subtitle, a labelled step 1 and a
 * labelled step 2. Step 1 has a browser-scan text, its end text and image, plus the le_store text
 * and image. inflate builds the tree detached, optionally adds it to the given parent, then calls
 * bind. bind resolves all nine children by id in a fixed order, stops at the first one that is
 * absent and throws NullPointerException with that id's resource name. A binding exists only once
 * every view has been found, so its public fields are never null.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.motorola.cn.migrate.universal.R;

public final class FragmentOldDeviceHelpMotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView helpSubtitle;

  @NonNull
  public final MaterialTextView oldDeviceStep1BrowserScan;

  @NonNull
  public final MaterialTextView oldDeviceStep1BrowserScanEnd;

  @NonNull
  public final AppCompatImageView oldDeviceStep1BrowserScanImage;

  @NonNull
  public final MaterialTextView oldDeviceStep1Label;

  @NonNull
  public final MaterialTextView oldDeviceStep1LeStore;

  @NonNull
  public final AppCompatImageView oldDeviceStep1LeStoreImage;

  @NonNull
  public final MaterialTextView oldDeviceStep2;

  @NonNull
  public final MaterialTextView oldDeviceStep2Label;

  /**
   * Private, so instances come only from bind, which passes a view only after finding it.
   */
  private FragmentOldDeviceHelpMotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView helpSubtitle,
      @NonNull MaterialTextView oldDeviceStep1BrowserScan,
      @NonNull MaterialTextView oldDeviceStep1BrowserScanEnd,
      @NonNull AppCompatImageView oldDeviceStep1BrowserScanImage,
      @NonNull MaterialTextView oldDeviceStep1Label,
      @NonNull MaterialTextView oldDeviceStep1LeStore,
      @NonNull AppCompatImageView oldDeviceStep1LeStoreImage,
      @NonNull MaterialTextView oldDeviceStep2, @NonNull MaterialTextView oldDeviceStep2Label) {
    this.rootView = rootView;
    this.helpSubtitle = helpSubtitle;
    this.oldDeviceStep1BrowserScan = oldDeviceStep1BrowserScan;
    this.oldDeviceStep1BrowserScanEnd = oldDeviceStep1BrowserScanEnd;
    this.oldDeviceStep1BrowserScanImage = oldDeviceStep1BrowserScanImage;
    this.oldDeviceStep1Label = oldDeviceStep1Label;
    this.oldDeviceStep1LeStore = oldDeviceStep1LeStore;
    this.oldDeviceStep1LeStoreImage = oldDeviceStep1LeStoreImage;
    this.oldDeviceStep2 = oldDeviceStep2;
    this.oldDeviceStep2Label = oldDeviceStep2Label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOldDeviceHelpMotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a root with no parent: no parent layout params are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOldDeviceHelpMotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's root, which bind casts to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_old_device_help_moto, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOldDeviceHelpMotoBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches the root's descendants for each id, one lookup per
      // field, in the order the fields are declared.
      id = R.id.help_subtitle;
      MaterialTextView helpSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (helpSubtitle == null) {
        break missingId;
      }

      id = R.id.old_device_step1_browser_scan;
      MaterialTextView oldDeviceStep1BrowserScan = ViewBindings.findChildViewById(rootView, id);
      if (oldDeviceStep1BrowserScan == null) {
        break missingId;
      }

      id = R.id.old_device_step1_browser_scan_end;
      MaterialTextView oldDeviceStep1BrowserScanEnd = ViewBindings.findChildViewById(rootView, id);
      if (oldDeviceStep1BrowserScanEnd == null) {
        break missingId;
      }

      // The two images are AppCompatImageView and the texts MaterialTextView. The generic lookup
      // casts to the declared variable type, so a view of the wrong class at an id throws
      // ClassCastException instead of reaching the null check.
      id = R.id.old_device_step1_browser_scan_image;
      AppCompatImageView oldDeviceStep1BrowserScanImage = ViewBindings.findChildViewById(rootView, id);
      if (oldDeviceStep1BrowserScanImage == null) {
        break missingId;
      }

      id = R.id.old_device_step1_label;
      MaterialTextView oldDeviceStep1Label = ViewBindings.findChildViewById(rootView, id);
      if (oldDeviceStep1Label == null) {
        break missingId;
      }

      id = R.id.old_device_step1_le_store;
      MaterialTextView oldDeviceStep1LeStore = ViewBindings.findChildViewById(rootView, id);
      if (oldDeviceStep1LeStore == null) {
        break missingId;
      }

      id = R.id.old_device_step1_le_store_image;
      AppCompatImageView oldDeviceStep1LeStoreImage = ViewBindings.findChildViewById(rootView, id);
      if (oldDeviceStep1LeStoreImage == null) {
        break missingId;
      }

      id = R.id.old_device_step2;
      MaterialTextView oldDeviceStep2 = ViewBindings.findChildViewById(rootView, id);
      if (oldDeviceStep2 == null) {
        break missingId;
      }

      id = R.id.old_device_step2_label;
      MaterialTextView oldDeviceStep2Label = ViewBindings.findChildViewById(rootView, id);
      if (oldDeviceStep2Label == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast assumes the layout's root is a
      // ConstraintLayout.
      return new FragmentOldDeviceHelpMotoBinding((ConstraintLayout) rootView, helpSubtitle,
          oldDeviceStep1BrowserScan, oldDeviceStep1BrowserScanEnd, oldDeviceStep1BrowserScanImage,
          oldDeviceStep1Label, oldDeviceStep1LeStore, oldDeviceStep1LeStoreImage, oldDeviceStep2,
          oldDeviceStep2Label);
    }
    // If, say, old_device_step2 were absent, id would still hold R.id.old_device_step2 here, and
    // the message would end with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
