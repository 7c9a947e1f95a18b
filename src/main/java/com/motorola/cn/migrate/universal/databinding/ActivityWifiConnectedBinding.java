/*
 * Binds the Wi-Fi-connected screen's single animation view to a typed field. inflate builds the
 * layout and passes its root to bind. bind returns an instance only when the connected_wifi child
 * exists and otherwise throws a NullPointerException naming that ID.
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

import com.motorola.cn.migrate.universal.R;
import com.motorola.cn.migrate.universal.widgets.ColorAdaptiveAnimView;

public final class ActivityWifiConnectedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ColorAdaptiveAnimView connectedWifi;

  private ActivityWifiConnectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ColorAdaptiveAnimView connectedWifi) {
    this.rootView = rootView;
    this.connectedWifi = connectedWifi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWifiConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent shape the root's layout params. The
    // optional addView below then decides attachment.
    View root = inflater.inflate(R.layout.activity_wifi_connected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWifiConnectedBinding bind(@NonNull View rootView) {
    // A missing view breaks out so its ID can be reported.
    int id;
    // With one lookup, the labeled block only ever breaks for connected_wifi, so the error always
    // names that ID.
    missingId: {
      id = R.id.connected_wifi;
      ColorAdaptiveAnimView connectedWifi = ViewBindings.findChildViewById(rootView, id);
      if (connectedWifi == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityWifiConnectedBinding((ConstraintLayout) rootView, connectedWifi);
    }
    // Only reached when the lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
