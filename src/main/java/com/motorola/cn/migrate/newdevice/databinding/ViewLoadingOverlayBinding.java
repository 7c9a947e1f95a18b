/*
 * Binds the view_loading_overlay layout: a FrameLayout root holding a card with a spinner image
 * and a message text. Either inflate method builds the layout and passes it to bind, which looks
 * up three children by ID. The root is also exposed as the public loadingOverlayRoot, so that
 * field and getRoot return the same object.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

public final class ViewLoadingOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivSpinner;

  @NonNull
  public final LinearLayout loadingCard;

  /**
   * Filled by bind by casting the root, so it is the same FrameLayout that getRoot returns.
   */
  @NonNull
  public final FrameLayout loadingOverlayRoot;

  @NonNull
  public final TextView tvMessage;

  /**
   * Private; only bind constructs it, after all lookups have succeeded.
   */
  private ViewLoadingOverlayBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivSpinner,
      @NonNull LinearLayout loadingCard, @NonNull FrameLayout loadingOverlayRoot,
      @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.ivSpinner = ivSpinner;
    this.loadingCard = loadingCard;
    this.loadingOverlayRoot = loadingOverlayRoot;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLoadingOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below; attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.view_loading_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up ivSpinner, then loading_card, then tvMessage; the first null stops binding, and id
   * still names that view for the exception.
   */
  @NonNull
  public static ViewLoadingOverlayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.ivSpinner;
      ImageView ivSpinner = ViewBindings.findChildViewById(rootView, id);
      if (ivSpinner == null) {
        break missingId;
      }

      id = R.id.loading_card;
      LinearLayout loadingCard = ViewBindings.findChildViewById(rootView, id);
      if (loadingCard == null) {
        break missingId;
      }

      // Taken by cast rather than by lookup, so it needs no null check and never appears as a
      // missing ID; a root that is not a FrameLayout throws ClassCastException here.
      FrameLayout loadingOverlayRoot = (FrameLayout) rootView;

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      return new ViewLoadingOverlayBinding((FrameLayout) rootView, ivSpinner, loadingCard,
          loadingOverlayRoot, tvMessage);
    }
    // Reached only by a break, with id holding the first ID not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
