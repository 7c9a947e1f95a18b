/*
 * Binds the views of one inflated layout to typed fields so callers can reach them without looking
 * up ids themselves. inflate turns the layout resource into a view tree, bind finds each required
 * child by id, and the private constructor stores the results. The layout's root must be a
 * ConstraintLayout, because bind casts the given view to that type. The fields are three
 * ConstraintLayout groups, each with its own icon, title and description views, plus a divider and
 * a separate description text. If any required child is absent, bind throws a NullPointerException
 * naming that resource, so a partly bound object is never returned.
 */
package com.motorola.cn.devicemigration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.devicemigration.R;

public final class LayoutOobeOperateAreaBinding implements ViewBinding {
    /**
     * Every public field is final and is non-null once bind returns, because bind only reaches the
     * constructor after all fourteen lookups succeed.
     */
    public final ConstraintLayout btnTypeIos;
    public final ConstraintLayout btnTypeMoto;
    public final ConstraintLayout btnTypeOther;
    public final TextView descInOobe;
    public final View dividerLine;
    public final TextView iphoneDescription;
    public final ImageView iphoneIcon;
    public final TextView iphoneTitle;
    public final TextView motoBrandDescription;
    public final ImageView motoBrandIcon;
    public final TextView motoBrandTitle;
    public final TextView otherBrandDescription;
    public final ImageView otherBrandIcon;
    public final TextView otherBrandTitle;
    /**
     * This is the same view that was passed to bind, cast to ConstraintLayout, and it is exposed
     * only through getRoot.
     */
    private final ConstraintLayout rootView;

    /**
     * The constructor is private so that instances come only from bind, which checks every
     * argument before calling it.
     */
    private LayoutOobeOperateAreaBinding(ConstraintLayout rootView, ConstraintLayout btnTypeIos, ConstraintLayout btnTypeMoto, ConstraintLayout btnTypeOther, TextView descInOobe, View dividerLine, TextView iphoneDescription, ImageView iphoneIcon, TextView iphoneTitle, TextView motoBrandDescription, ImageView motoBrandIcon, TextView motoBrandTitle, TextView otherBrandDescription, ImageView otherBrandIcon, TextView otherBrandTitle) {
        this.rootView = rootView;
        this.btnTypeIos = btnTypeIos;
        this.btnTypeMoto = btnTypeMoto;
        this.btnTypeOther = btnTypeOther;
        this.descInOobe = descInOobe;
        this.dividerLine = dividerLine;
        this.iphoneDescription = iphoneDescription;
        this.iphoneIcon = iphoneIcon;
        this.iphoneTitle = iphoneTitle;
        this.motoBrandDescription = motoBrandDescription;
        this.motoBrandIcon = motoBrandIcon;
        this.motoBrandTitle = motoBrandTitle;
        this.otherBrandDescription = otherBrandDescription;
        this.otherBrandIcon = otherBrandIcon;
        this.otherBrandTitle = otherBrandTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes a null parent and false, so the returned root has no parent and the caller must add
     * it to a container.
     */
    public static LayoutOobeOperateAreaBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater is always told not to attach, and the view is added by hand when asked. Giving
     * it the parent still lets the root take layout params from that parent. If attachToParent is
     * true, viewGroup must be non-null or addView throws.
     */
    public static LayoutOobeOperateAreaBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.layout_oobe_operate_area, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // Binding runs after the view has been attached. If a lookup fails here, the root has
        // already been added to viewGroup even though the call throws.
        return bind(root);
    }

    /**
     * Looks up the children in a fixed order and stops at the first one that is missing. For
     * example, if desc_in_oobe is absent, the three button lookups succeed, missingId moves on to
     * R.id.desc_in_oobe, that null check fails, and control falls through to the throw with that
     * id.
     */
    public static LayoutOobeOperateAreaBinding bind(View view) {
        // Tracks the id being looked up so a missing view can be reported by name
        int missingId = R.id.btn_type_ios;
        ConstraintLayout btnTypeIos = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.btn_type_ios);
        if (btnTypeIos != null) {
            missingId = R.id.btn_type_moto;
            ConstraintLayout btnTypeMoto = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.btn_type_moto);
            if (btnTypeMoto != null) {
                missingId = R.id.btn_type_other;
                ConstraintLayout btnTypeOther = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.btn_type_other);
                if (btnTypeOther != null) {
                    missingId = R.id.desc_in_oobe;
                    TextView descInOobe = (TextView) ViewBindings.findChildViewById(view, R.id.desc_in_oobe);
                    if (descInOobe != null) {
                        missingId = R.id.divider_line;
                        // The divider is kept as a plain View with no cast, so any view type that
                        // carries this id is accepted.
                        View dividerLine = ViewBindings.findChildViewById(view, R.id.divider_line);
                        if (dividerLine != null) {
                            missingId = R.id.iphone_description;
                            TextView iphoneDescription = (TextView) ViewBindings.findChildViewById(view, R.id.iphone_description);
                            if (iphoneDescription != null) {
                                missingId = R.id.iphone_icon;
                                ImageView iphoneIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.iphone_icon);
                                if (iphoneIcon != null) {
                                    missingId = R.id.iphone_title;
                                    TextView iphoneTitle = (TextView) ViewBindings.findChildViewById(view, R.id.iphone_title);
                                    if (iphoneTitle != null) {
                                        missingId = R.id.moto_brand_description;
                                        TextView motoBrandDescription = (TextView) ViewBindings.findChildViewById(view, R.id.moto_brand_description);
                                        if (motoBrandDescription != null) {
                                            missingId = R.id.moto_brand_icon;
                                            ImageView motoBrandIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.moto_brand_icon);
                                            if (motoBrandIcon != null) {
                                                missingId = R.id.moto_brand_title;
                                                TextView motoBrandTitle = (TextView) ViewBindings.findChildViewById(view, R.id.moto_brand_title);
                                                if (motoBrandTitle != null) {
                                                    missingId = R.id.other_brand_description;
                                                    TextView otherBrandDescription = (TextView) ViewBindings.findChildViewById(view, R.id.other_brand_description);
                                                    if (otherBrandDescription != null) {
                                                        missingId = R.id.other_brand_icon;
                                                        ImageView otherBrandIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.other_brand_icon);
                                                        if (otherBrandIcon != null) {
                                                            missingId = R.id.other_brand_title;
                                                            TextView otherBrandTitle = (TextView) ViewBindings.findChildViewById(view, R.id.other_brand_title);
                                                            if (otherBrandTitle != null) {
                                                                // The root is cast here, so a root that is not a
                                                                // ConstraintLayout fails with ClassCastException
                                                                // instead of the NullPointerException below.
                                                                return new LayoutOobeOperateAreaBinding((ConstraintLayout) view, btnTypeIos, btnTypeMoto, btnTypeOther, descInOobe, dividerLine, iphoneDescription, iphoneIcon, iphoneTitle, motoBrandDescription, motoBrandIcon, motoBrandTitle, otherBrandDescription, otherBrandIcon, otherBrandTitle);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This line is reached only when a lookup returned null. getResourceName turns the numeric
        // id into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
