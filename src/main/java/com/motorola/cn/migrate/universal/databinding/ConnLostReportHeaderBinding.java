/*
 * Binds the conn_lost_report_header layout, giving typed access to an icon view and two text views
 * under a ConstraintLayout root. inflate creates the view tree and hands it to bind. bind resolves
 * conn_lost_icon, header_title and total_amount in that order and throws, naming the first one
 * that is absent. A binding is constructed only after all three are found.
 */
package com.motorola.cn.migrate.universal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.universal.R;

public final class ConnLostReportHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView connLostIcon;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final TextView totalAmount;

  private ConnLostReportHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView connLostIcon, @NonNull TextView headerTitle,
      @NonNull TextView totalAmount) {
    this.rootView = rootView;
    this.connLostIcon = connLostIcon;
    this.headerTitle = headerTitle;
    this.totalAmount = totalAmount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnLostReportHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnLostReportHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params for the inflated root.
    View root = inflater.inflate(R.layout.conn_lost_report_header, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnLostReportHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.conn_lost_icon;
      ImageView connLostIcon = ViewBindings.findChildViewById(rootView, id);
      if (connLostIcon == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.total_amount;
      TextView totalAmount = ViewBindings.findChildViewById(rootView, id);
      if (totalAmount == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a missing child is reported
      // before a wrong root type would surface as ClassCastException.
      return new ConnLostReportHeaderBinding((ConstraintLayout) rootView, connLostIcon,
          headerTitle, totalAmount);
    }
    // Example: with conn_lost_icon present and header_title absent, id holds R.id.header_title, so
    // that name appears in the message and total_amount is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
