/*
 * Holds typed references to the views of the list_container layout: a RecyclerView, an animation
 * view and its text, all under a FrameLayout root. Both inflate methods end in bind, and a caller
 * holding an already inflated view can call bind directly. bind resolves each child once, so later
 * code reads the public fields instead of searching the view tree again.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;
import com.motorola.cn.migrate.universal.widgets.ColorAdaptiveAnimView;

public final class ListContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView chooseList;

  @NonNull
  public final ColorAdaptiveAnimView queryingAnim;

  @NonNull
  public final TextView queryingAnimText;

  /**
   * Private, so instances come only from bind, which passes in only views it has already checked
   * for null.
   */
  private ListContainerBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView chooseList,
      @NonNull ColorAdaptiveAnimView queryingAnim, @NonNull TextView queryingAnimText) {
    this.rootView = rootView;
    this.chooseList = chooseList;
    this.queryingAnim = queryingAnim;
    this.queryingAnimText = queryingAnimText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflater applies no parent layout parameters to the root and leaves
    // it detached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent so the root gets that parent's layout parameters, but never lets the
   * inflater attach it; attaching is done afterwards by addView. parent must be non-null whenever
   * attachToParent is true, because addView is called on it directly.
   */
  @NonNull
  public static ListContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Sets id before each lookup, so the first null result breaks out with id still naming that
   * view. Example: if choose_list is found but querying_anim is not, the message ends with the
   * resource name of R.id.querying_anim.
   */
  @NonNull
  public static ListContainerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.choose_list;
      RecyclerView chooseList = ViewBindings.findChildViewById(rootView, id);
      if (chooseList == null) {
        break missingId;
      }

      id = R.id.querying_anim;
      ColorAdaptiveAnimView queryingAnim = ViewBindings.findChildViewById(rootView, id);
      if (queryingAnim == null) {
        break missingId;
      }

      id = R.id.querying_anim_text;
      TextView queryingAnimText = ViewBindings.findChildViewById(rootView, id);
      if (queryingAnimText == null) {
        break missingId;
      }

      // The root is cast only after every child has been found, so a root that is not a
      // FrameLayout fails here with ClassCastException.
      return new ListContainerBinding((FrameLayout) rootView, chooseList, queryingAnim,
          queryingAnimText);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
