/*
 * inflate makes activity_faq unattached, adds it to parent when asked and passes it to bind. bind
 * requires the faq_list RecyclerView to be found under the root and otherwise fails with a
 * NullPointerException naming faq_list. The root must be a FrameLayout.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;

/**
 * View binding for the activity_faq layout: the list of questions.
 */
public final class ActivityFaqBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView faqList;

  private ActivityFaqBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView faqList) {
    this.rootView = rootView;
    this.faqList = faqList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, or addView throws; the parent also lets
    // the inflater build the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaqBinding bind(@NonNull View rootView) {
    // A missing view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.faq_list;
      RecyclerView faqList = ViewBindings.findChildViewById(rootView, id);
      if (faqList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new ActivityFaqBinding((FrameLayout) rootView, faqList);
    }
    // id still holds R.id.faq_list here, the only view looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
