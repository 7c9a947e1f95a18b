/*
 * Binds a footer layout containing a button and a tips container, and also exposes the root under
 * the name footerContainer. inflate builds the layout and passes its root to bind. bind finds
 * footer_button and footer_tips by ID and throws a NullPointerException naming the first of them
 * that is missing.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.motorola.cn.migrate.universal.R;

public final class ButtonFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton footerButton;

  /**
   * The root itself cast to ConstraintLayout, not a child lookup, so it is the same object
   * getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout footerContainer;

  /**
   * A LinearLayoutCompat found under footer_tips. The binding holds only the reference.
   */
  @NonNull
  public final LinearLayoutCompat footerTips;

  private ButtonFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton footerButton, @NonNull ConstraintLayout footerContainer,
      @NonNull LinearLayoutCompat footerTips) {
    this.rootView = rootView;
    this.footerButton = footerButton;
    this.footerContainer = footerContainer;
    this.footerTips = footerTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. The root is attached afterwards if
    // requested.
    View root = inflater.inflate(R.layout.button_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonFooterBinding bind(@NonNull View rootView) {
    // A missing view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.footer_button;
      MaterialButton footerButton = ViewBindings.findChildViewById(rootView, id);
      if (footerButton == null) {
        break missingId;
      }

      // This cast sits between the two lookups, so a non-ConstraintLayout root with footer_button
      // present fails here with ClassCastException before footer_tips is checked.
      ConstraintLayout footerContainer = (ConstraintLayout) rootView;

      id = R.id.footer_tips;
      LinearLayoutCompat footerTips = ViewBindings.findChildViewById(rootView, id);
      if (footerTips == null) {
        break missingId;
      }

      // Both children were found. The root and footerContainer passed here are the same view.
      return new ButtonFooterBinding((ConstraintLayout) rootView, footerButton, footerContainer,
          footerTips);
    }
    // id holds footer_button or footer_tips, whichever lookup broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
