/*
 * Wraps fragment_old_device_help_other, which has a subtitle, two step labels, the browser-scan
 * text, end text and image, and a step 2 text. It has no le_store text or image, so it holds seven
 * children in all. inflate builds the tree without attaching it, optionally adds it to parent and
 * calls bind. bind resolves each child in declaration order and throws NullPointerException naming
 * the first id it cannot find. The public fields are final and set once in the private
 * constructor, so a returned binding holds every view.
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

public final class FragmentOldDeviceHelpOtherBinding implements ViewBinding {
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
  public final MaterialTextView oldDeviceStep2;

  @NonNull
  public final MaterialTextView oldDeviceStep2Label;

  /**
   * Private, so the only route to an instance is bind after all seven lookups succeed.
   */
  private FragmentOldDeviceHelpOtherBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView helpSubtitle,
      @NonNull MaterialTextView oldDeviceStep1BrowserScan,
      @NonNull MaterialTextView oldDeviceStep1BrowserScanEnd,
      @NonNull AppCompatImageView oldDeviceStep1BrowserScanImage,
      @NonNull MaterialTextView oldDeviceStep1Label, @NonNull MaterialTextView oldDeviceStep2,
      @NonNull MaterialTextView oldDeviceStep2Label) {
    this.rootView = rootView;
    this.helpSubtitle = helpSubtitle;
    this.oldDeviceStep1BrowserScan = oldDeviceStep1BrowserScan;
    this.oldDeviceStep1BrowserScanEnd = oldDeviceStep1BrowserScanEnd;
    this.oldDeviceStep1BrowserScanImage = oldDeviceStep1BrowserScanImage;
    this.oldDeviceStep1Label = oldDeviceStep1Label;
    this.oldDeviceStep2 = oldDeviceStep2;
    this.oldDeviceStep2Label = oldDeviceStep2Label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOldDeviceHelpOtherBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOldDeviceHelpOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A detached inflate returns the layout's root, which bind needs as a ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_old_device_help_other, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOldDeviceHelpOtherBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // Each lookup reassigns id first, so after a break the error names exactly the view that was
      // not found.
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

      // The image lookup is typed AppCompatImageView. A different view class at this id throws
      // ClassCastException on assignment rather than giving null.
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

      // Reached only when every lookup found its view; the cast assumes a ConstraintLayout root.
      return new FragmentOldDeviceHelpOtherBinding((ConstraintLayout) rootView, helpSubtitle,
          oldDeviceStep1BrowserScan, oldDeviceStep1BrowserScanEnd, oldDeviceStep1BrowserScanImage,
          oldDeviceStep1Label, oldDeviceStep2, oldDeviceStep2Label);
    }
    // For example, a layout lacking old_device_step1_label leaves id at
    // R.id.old_device_step1_label, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
