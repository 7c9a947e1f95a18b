/*
 * Binds the waiting-for-data screen's subtitle text view and its connecting animation view to
 * typed fields. inflate builds the layout and hands its root to bind. bind finds both children by
 * ID, subtitle first, and throws a NullPointerException naming the first ID it cannot find.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.motorola.cn.migrate.universal.R;
import com.motorola.cn.migrate.universal.widgets.ColorAdaptiveAnimView;

public final class ActivityWaitingForDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView connectedSubtitle;

  /**
   * A ColorAdaptiveAnimView from the app's widgets package. The binding only holds the reference
   * and never configures it.
   */
  @NonNull
  public final ColorAdaptiveAnimView connecting;

  private ActivityWaitingForDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView connectedSubtitle,
      @NonNull ColorAdaptiveAnimView connecting) {
    this.rootView = rootView;
    this.connectedSubtitle = connectedSubtitle;
    this.connecting = connecting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWaitingForDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWaitingForDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is a separate step, so bind always
    // receives the inflated root itself.
    View root = inflater.inflate(R.layout.activity_waiting_for_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWaitingForDataBinding bind(@NonNull View rootView) {
    // A missing view breaks out so its ID can be reported.
    int id;
    // The lookup order decides what gets reported: if both views were missing, only
    // connected_subtitle would be named, because the search stops at the first null.
    missingId: {
      id = R.id.connected_subtitle;
      MaterialTextView connectedSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (connectedSubtitle == null) {
        break missingId;
      }

      id = R.id.connecting;
      ColorAdaptiveAnimView connecting = ViewBindings.findChildViewById(rootView, id);
      if (connecting == null) {
        break missingId;
      }

      // The root cast runs only after both lookups succeed. A root of another type then fails with
      // ClassCastException.
      return new ActivityWaitingForDataBinding((ConstraintLayout) rootView, connectedSubtitle,
          connecting);
    }
    // id still holds the ID that failed. getResourceName turns it into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
