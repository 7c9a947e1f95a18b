/*
 * Binds the footer_layout contents, a MaterialTextView and a ShapeableImageView, directly inside a
 * parent the caller supplies instead of creating a standalone root. Its only inflate adds the
 * inflated views to that parent and then binds against it, so getRoot() returns the parent. There
 * is no overload without a parent.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.motorola.cn.migrate.universal.R;

public final class FooterLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView content;

  @NonNull
  public final ShapeableImageView icon;

  private FooterLayoutBinding(@NonNull View rootView, @NonNull MaterialTextView content,
      @NonNull ShapeableImageView icon) {
    this.rootView = rootView;
    this.content = content;
    this.icon = icon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front with the message "parent", because the parent is both
    // where the views are added and the root handed to bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the result to parent, so its return value is not needed.
    // bind then searches under parent for the two ids.
    inflater.inflate(R.layout.footer_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static FooterLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.content;
      MaterialTextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.icon;
      ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View containing both ids can serve as the root.
      return new FooterLayoutBinding(rootView, content, icon);
    }
    // Example: if content is found but icon is not, id holds R.id.icon, and that resource name
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
