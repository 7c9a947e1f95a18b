/*
 * Binds the collapsing_layout_for_recycler_view layout: an app bar with a collapsing toolbar, a
 * toolbar, a hover container and a RecyclerView as the scrolling content, all inside a
 * CoordinatorLayout root. Both inflate overloads build the view tree and pass it to bind. bind
 * resolves the five child ids in a fixed order and aborts at the first one that is absent, with a
 * NullPointerException that carries the resource name. The coordinator field and getRoot() are the
 * same root object.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.motorola.cn.migrate.universal.R;

public final class CollapsingLayoutForRecyclerViewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final RecyclerView scrollContent;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarHoverContainer;

  /**
   * Reached only from bind once all lookups have succeeded, so none of the public fields can be
   * null.
   */
  private CollapsingLayoutForRecyclerViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull CoordinatorLayout coordinator, @NonNull RecyclerView scrollContent,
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
  public static CollapsingLayoutForRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollapsingLayoutForRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.collapsing_layout_for_recycler_view, parent, false);
    // Callers passing true must also pass a non-null parent, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollapsingLayoutForRecyclerViewBinding bind(@NonNull View rootView) {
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

      // Cast directly from the root without setting id, so a root that is not a CoordinatorLayout
      // fails with ClassCastException instead of a missing-view message.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.scroll_content;
      // Here scroll_content must be a RecyclerView. The assignment casts the result, so a view of
      // another class with this id throws ClassCastException.
      RecyclerView scrollContent = ViewBindings.findChildViewById(rootView, id);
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

      return new CollapsingLayoutForRecyclerViewBinding((CoordinatorLayout) rootView, appBar,
          collapsingToolbar, coordinator, scrollContent, toolbar, toolbarHoverContainer);
    }
    // Only the first absent id in lookup order is reported. For example, a missing toolbar with
    // everything before it present yields a message naming R.id.toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
