/*
 * View binding for the cannot_migrate_layout layout, holding two ImageViews and a MoverMarqueeTV
 * under a ConstraintLayout root. Callers get an instance either from inflate, which inflates the
 * layout, optionally attaches it to a parent and then binds it, or from bind called directly on an
 * existing view. Either way, bind checks the three children in order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.olddevice.R;
import com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV;

public final class CannotMigrateLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconCannotMigrate;

  @NonNull
  public final ImageView iconCloneApp;

  @NonNull
  public final MoverMarqueeTV nameCannotMigrate;

  private CannotMigrateLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconCannotMigrate, @NonNull ImageView iconCloneApp,
      @NonNull MoverMarqueeTV nameCannotMigrate) {
    this.rootView = rootView;
    this.iconCannotMigrate = iconCannotMigrate;
    this.iconCloneApp = iconCloneApp;
    this.nameCannotMigrate = nameCannotMigrate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CannotMigrateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CannotMigrateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately means the returned root is the inflated
    // layout itself, not the parent.
    View root = inflater.inflate(R.layout.cannot_migrate_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CannotMigrateLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Breaking out of this label skips construction and leaves id on the view that was not found.
    missingId: {
      id = R.id.icon_cannot_migrate;
      ImageView iconCannotMigrate = ViewBindings.findChildViewById(rootView, id);
      if (iconCannotMigrate == null) {
        break missingId;
      }

      id = R.id.icon_clone_app;
      ImageView iconCloneApp = ViewBindings.findChildViewById(rootView, id);
      if (iconCloneApp == null) {
        break missingId;
      }

      id = R.id.name_cannot_migrate;
      MoverMarqueeTV nameCannotMigrate = ViewBindings.findChildViewById(rootView, id);
      if (nameCannotMigrate == null) {
        break missingId;
      }

      // Construction happens only after all three lookups succeed, so each public field is
      // non-null.
      return new CannotMigrateLayoutBinding((ConstraintLayout) rootView, iconCannotMigrate,
          iconCloneApp, nameCannotMigrate);
    }
    // The exception message carries the resource name, for example icon_clone_app if that is the
    // first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
