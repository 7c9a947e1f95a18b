/*
 * Wraps an inflated activity_choose_old layout and gives typed access to its three brand buttons.
 * Callers either inflate the layout through one of the inflate overloads or pass an existing root
 * to bind. Both routes end in bind, which looks up each button by id in a fixed order and throws
 * at the first one it cannot find. The resulting object keeps only the root and the child views
 * found at bind time, all in final fields.
 */
package com.motorola.cn.migrate.newdevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.newdevice.R;

/**
 * Holds the views of the activity_choose_old layout: one button per brand of old phone.
 */
public final class ActivityChooseOldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnTypeIos;

  @NonNull
  public final Button btnTypeMoto;

  @NonNull
  public final Button btnTypeOther;

  private ActivityChooseOldBinding(@NonNull LinearLayout rootView, @NonNull Button btnTypeIos,
      @NonNull Button btnTypeMoto, @NonNull Button btnTypeOther) {
    this.rootView = rootView;
    this.btnTypeIos = btnTypeIos;
    this.btnTypeMoto = btnTypeMoto;
    this.btnTypeOther = btnTypeOther;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseOldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the view is added by hand below instead. With
    // attachToParent true, parent must therefore be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_choose_old, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseOldBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id before searching, so a break leaves id naming the first button not
    // found. For example, if btn_type_moto is absent, id holds R.id.btn_type_moto and the iOS
    // button already found is discarded.
    missingId: {
      id = R.id.btn_type_ios;
      Button btnTypeIos = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeIos == null) {
        break missingId;
      }
      id = R.id.btn_type_moto;
      Button btnTypeMoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeMoto == null) {
        break missingId;
      }
      id = R.id.btn_type_other;
      Button btnTypeOther = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeOther == null) {
        break missingId;
      }
      // Reached only when all three lookups succeed; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new ActivityChooseOldBinding((LinearLayout) rootView, btnTypeIos, btnTypeMoto,
          btnTypeOther);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the view
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
