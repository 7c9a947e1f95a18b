/*
 * Binds the activity_oobe_entry_new layout, whose root is a PartnerCustomizationLayout, and nests
 * a LayoutOobeOperateAreaBinding for the included view with ID opt_area. Both inflate overloads
 * inflate without letting the inflater attach, then call bind. bind looks up the included view and
 * leaves the checks on its children to LayoutOobeOperateAreaBinding.bind.
 */
package com.motorola.cn.devicemigration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.setupcompat.PartnerCustomizationLayout;
import com.motorola.cn.devicemigration.R;

/**
 * Binds the views of activity_oobe_entry_new: the setup-wizard page and, inside it, the included
 * area with the three old-phone buttons.
 */
public final class ActivityOobeEntryNewBinding implements ViewBinding {
    /**
     * Always the same object as rootView, since bind passes the cast root for both.
     */
    public final PartnerCustomizationLayout allSet;
    public final LayoutOobeOperateAreaBinding optArea;
    private final PartnerCustomizationLayout rootView;

    private ActivityOobeEntryNewBinding(PartnerCustomizationLayout rootView, PartnerCustomizationLayout allSet, LayoutOobeOperateAreaBinding optArea) {
        this.rootView = rootView;
        this.allSet = allSet;
        this.optArea = optArea;
    }

    @Override // androidx.viewbinding.ViewBinding
    public PartnerCustomizationLayout getRoot() {
        return this.rootView;
    }

    public static ActivityOobeEntryNewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityOobeEntryNewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.activity_oobe_entry_new, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static ActivityOobeEntryNewBinding bind(View view) {
        // The cast comes first, so a root of any other type fails with ClassCastException before
        // the lookup.
        PartnerCustomizationLayout allSet = (PartnerCustomizationLayout) view;
        View optArea = ViewBindings.findChildViewById(view, R.id.opt_area);
        if (optArea != null) {
            return new ActivityOobeEntryNewBinding(allSet, allSet, LayoutOobeOperateAreaBinding.bind(optArea));
        }
        // Reached only when no view below the root has the ID opt_area; the message carries that
        // ID's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.opt_area)));
    }
}
