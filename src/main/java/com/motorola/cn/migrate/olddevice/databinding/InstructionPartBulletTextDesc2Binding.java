/*
 * Wraps the instruction_part_bullet_text_desc2 layout, whose only view is its TextView root.
 * inflate creates the view and bind wraps it without any child lookups, so getRoot returns that
 * TextView.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.motorola.cn.migrate.olddevice.R;

public final class InstructionPartBulletTextDesc2Binding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private InstructionPartBulletTextDesc2Binding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionPartBulletTextDesc2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionPartBulletTextDesc2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added by hand when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.instruction_part_bullet_text_desc2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionPartBulletTextDesc2Binding bind(@NonNull View rootView) {
    // A null root fails here with a NullPointerException naming rootView, before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException for a root that is not a TextView.
    return new InstructionPartBulletTextDesc2Binding((TextView) rootView);
  }
}
