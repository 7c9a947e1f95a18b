/*
 * Binds the web_content_layout tree, whose root is a LinearLayoutCompat, and exposes three
 * required children: a ScrollView, a Toolbar and a WebView. The inflate overloads produce the tree
 * and then call bind, which checks each child by id and builds the binding only when all three are
 * present, so no public field is null.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;

public final class WebContentLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webContent;

  private WebContentLayoutBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ScrollView scrollContent, @NonNull Toolbar toolbar, @NonNull WebView webContent) {
    this.rootView = rootView;
    this.scrollContent = scrollContent;
    this.toolbar = toolbar;
    this.webContent = webContent;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    // Returns a LinearLayoutCompat, the same type that bind casts the root to.
    return rootView;
  }

  @NonNull
  public static WebContentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and remains detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebContentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back; a non-null parent contributes
    // only layout params until the manual add.
    View root = inflater.inflate(R.layout.web_content_layout, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebContentLayoutBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first view that is missing.
    int id;
    // The order is scroll_content, toolbar, web_content. For example, if scroll_content is present
    // and toolbar is missing, id holds R.id.toolbar at the break and web_content is never looked
    // up.
    missingId: {
      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web_content;
      WebView webContent = ViewBindings.findChildViewById(rootView, id);
      if (webContent == null) {
        break missingId;
      }

      // Reached only when all three views exist; a root of any other type throws a
      // ClassCastException here.
      return new WebContentLayoutBinding((LinearLayoutCompat) rootView, scrollContent, toolbar,
          webContent);
    }
    // Converts the id of the first missing view into its package:id/entry resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
