/*
 * Binds the faq_item_layout row: a title and a detail MaterialTextView plus a ShapeableImageView
 * icon under a RelativeLayout root. Both inflate overloads end in bind. bind resolves
 * faq_item_detail, faq_item_title and tip_icon in that order and throws, naming the first one
 * absent. A returned binding therefore always holds all three views.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.motorola.cn.migrate.universal.R;

public final class FaqItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialTextView faqItemDetail;

  @NonNull
  public final MaterialTextView faqItemTitle;

  @NonNull
  public final ShapeableImageView tipIcon;

  private FaqItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialTextView faqItemDetail, @NonNull MaterialTextView faqItemTitle,
      @NonNull ShapeableImageView tipIcon) {
    this.rootView = rootView;
    this.faqItemDetail = faqItemDetail;
    this.faqItemTitle = faqItemTitle;
    this.tipIcon = tipIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaqItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attachToParent decides separately whether the
    // view is added.
    View root = inflater.inflate(R.layout.faq_item_layout, parent, false);
    // Callers must pass a non-null parent when attachToParent is true, since addView is called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaqItemLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.faq_item_detail;
      MaterialTextView faqItemDetail = ViewBindings.findChildViewById(rootView, id);
      if (faqItemDetail == null) {
        break missingId;
      }

      id = R.id.faq_item_title;
      MaterialTextView faqItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (faqItemTitle == null) {
        break missingId;
      }

      id = R.id.tip_icon;
      ShapeableImageView tipIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipIcon == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; otherwise this cast throws ClassCastException after all
      // children have been found.
      return new FaqItemLayoutBinding((RelativeLayout) rootView, faqItemDetail, faqItemTitle,
          tipIcon);
    }
    // Example: with faq_item_detail present and faq_item_title missing, the message names
    // R.id.faq_item_title even if tip_icon is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
