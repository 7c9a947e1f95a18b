/*
 * Wraps the cable_select_app_footer layout and exposes its two MaterialButtons once bind has found
 * them. Both inflate overloads inflate the layout detached, add the root to the parent if asked,
 * and then call bind. bind looks up install_select_app before skip_install and stops at the first
 * one that is absent. No click handlers are registered here, so the code holding the binding must
 * wire both buttons. All fields are final and set in the private constructor, so a binding always
 * holds both buttons.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import com.motorola.cn.migrate.newdevice.R;

/**
 * Binds cable_select_app_footer: the button that installs the checked apps and the one that skips
 * installing.
 */
public final class CableSelectAppFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as MaterialButton, so a layout that declares a different view class under this id fails
   * with ClassCastException at the assignment in bind.
   */
  @NonNull
  public final MaterialButton installSelectApp;

  @NonNull
  public final MaterialButton skipInstall;

  private CableSelectAppFooterBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton installSelectApp, @NonNull MaterialButton skipInstall) {
    this.rootView = rootView;
    this.installSelectApp = installSelectApp;
    this.skipInstall = skipInstall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CableSelectAppFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the footer is returned detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CableSelectAppFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand only when attachToParent is true, which then requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.cable_select_app_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CableSelectAppFooterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id records the current lookup, so a break reports the first missing child.
    missingId: {
      id = R.id.install_select_app;
      MaterialButton installSelectApp = ViewBindings.findChildViewById(rootView, id);
      if (installSelectApp == null) {
        break missingId;
      }

      // Reached only after the install button was found; if only skip_install is missing, id holds
      // R.id.skip_install when the block is left.
      id = R.id.skip_install;
      MaterialButton skipInstall = ViewBindings.findChildViewById(rootView, id);
      if (skipInstall == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new CableSelectAppFooterBinding((LinearLayout) rootView, installSelectApp,
          skipInstall);
    }
    // getResourceName maps the recorded id to its name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
