/*
 * inflate always inflates activity_collapsing_toolbar unattached, adds it to parent only when
 * asked, and hands the root to bind. bind looks up the required children by ID in a fixed order:
 * collapsing_toolbar, main_content, scroll_content, toolbar and toolbar_hover_container. It stops
 * at the first one that is missing. The root itself serves as both rootView and coordinator, so
 * the two always hold the same object. The constructor is private, so a binding is only ever made
 * by bind, with every view found.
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

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.motorola.cn.migrate.universal.R;

/**
 * View binding for the activity_collapsing_toolbar layout; every field is non-null once bind
 * returns, because bind throws rather than leave a view unset.
 */
public final class ActivityCollapsingToolbarBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as coordinator.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * Not a child lookup: bind fills it by casting the root.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final FrameLayout mainContent;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarHoverContainer;

  /**
   * Private: only bind calls this, after every lookup has succeeded.
   */
  private ActivityCollapsingToolbarBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull CoordinatorLayout coordinator,
      @NonNull FrameLayout mainContent, @NonNull NestedScrollView scrollContent,
      @NonNull Toolbar toolbar, @NonNull FrameLayout toolbarHoverContainer) {
    this.rootView = rootView;
    this.collapsingToolbar = collapsingToolbar;
    this.coordinator = coordinator;
    this.mainContent = mainContent;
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
  public static ActivityCollapsingToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build LayoutParams from, so the root's layout_
    // attributes are not applied until the root is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCollapsingToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the root can be added explicitly below; parent must be
    // non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.activity_collapsing_toolbar, parent, false);
    // Even unattached, the parent given to inflate lets the inflater build the root's
    // LayoutParams, so addView here keeps the layout_ attributes from the XML.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCollapsingToolbarBinding bind(@NonNull View rootView) {
    // A missing view breaks out so its ID can be reported.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the view that failed.
      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      // The coordinator field is the root itself, so this cast fails with ClassCastException if
      // the layout's root is not a CoordinatorLayout.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.main_content;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.scroll_content;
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

      // rootView is cast a second time here; it is the same object passed as coordinator.
      return new ActivityCollapsingToolbarBinding((CoordinatorLayout) rootView, collapsingToolbar, coordinator,
          mainContent, scrollContent, toolbar, toolbarHoverContainer);
    }
    // id still holds the last ID tried, so the message names the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name in the form package:id/entry, e.g. ending in
    // id/main_content.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
