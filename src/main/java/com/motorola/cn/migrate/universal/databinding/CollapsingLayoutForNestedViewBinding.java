/*
 * Holds typed references to the app bar, collapsing toolbar, toolbar, hover container and nested
 * scrolling content of the collapsing_layout_for_nested_view layout, under a CoordinatorLayout
 * root. Callers get an instance from either inflate overload or by calling bind on a view that is
 * already inflated; inflate always ends in bind. bind looks up five children in a fixed order and
 * stops at the first one that is absent, throwing with its resource name. As a result, a returned
 * binding never holds a null field. The coordinator field and getRoot() refer to the same object.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.motorola.cn.migrate.universal.R;

public final class CollapsingLayoutForNestedViewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarHoverContainer;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, so every field is
   * non-null from construction on.
   */
  private CollapsingLayoutForNestedViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull CoordinatorLayout coordinator, @NonNull NestedScrollView scrollContent,
      @NonNull Toolbar toolbar, @NonNull FrameLayout toolbarHoverContainer) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.coordinator = coordinator;
    this.scrollContent = scrollContent;
    this.toolbar = toolbar;
    this.toolbarHoverContainer = toolbarHoverContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollapsingLayoutForNestedViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollapsingLayoutForNestedViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; whether the view is attached to it
    // is decided by attachToParent below.
    View root = inflater.inflate(R.layout.collapsing_layout_for_nested_view, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from this addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollapsingLayoutForNestedViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      // The coordinator is the root cast to CoordinatorLayout, so no id is set before it. A root
      // of another type throws ClassCastException here, not the missing-view exception.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.scroll_content;
      // The lookup result is cast to NestedScrollView on assignment. A view with this id but of
      // another class therefore throws ClassCastException instead of being reported as missing.
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_hover_container;
      FrameLayout toolbarHoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarHoverContainer == null) {
        break missingId;
      }

      return new CollapsingLayoutForNestedViewBinding((CoordinatorLayout) rootView, appBar,
          collapsingToolbar, coordinator, scrollContent, toolbar, toolbarHoverContainer);
    }
    // Example: if app_bar and collapsing_toolbar resolve but scroll_content does not, id was last
    // set to R.id.scroll_content. The message names only that id, even if toolbar and
    // toolbar_hover_container are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
