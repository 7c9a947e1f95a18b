/*
 * Wraps the views of the footer_with_immigrant_apks layout: a section listing apps that cannot
 * migrate, with its title, subtitle, divider and RecyclerView, plus a footer button. The inflate
 * overloads load the layout detached, optionally add it to the parent, and then pass the root to
 * bind. bind checks six child ids in a fixed order and throws a NullPointerException naming the
 * first missing one. footerContainer is not looked up: it is the root view itself, so the root is
 * stored twice under different names.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.motorola.cn.migrate.olddevice.R;

public final class FooterWithImmigrantApksBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout apksCannotMigrate;

    @NonNull
    public final TextView apksCannotMigrateSubTitle;

    @NonNull
    public final RecyclerView cannotMigrateList;

    @NonNull
    public final View decoLine;

    @NonNull
    public final MaterialButton footerButton;

    /**
     * Refers to the same object as rootView; bind assigns the root to both.
     */
    @NonNull
    public final ConstraintLayout footerContainer;

    @NonNull
    public final TextView titleCannotMigrate;

    /**
     * Private, so instances are created only by bind after every required child is found.
     */
    private FooterWithImmigrantApksBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final ConstraintLayout apksCannotMigrate,
            @NonNull final TextView apksCannotMigrateSubTitle,
            @NonNull final RecyclerView cannotMigrateList, @NonNull final View decoLine,
            @NonNull final MaterialButton footerButton,
            @NonNull final ConstraintLayout footerContainer,
            @NonNull final TextView titleCannotMigrate) {
        this.rootView = rootView;
        this.apksCannotMigrate = apksCannotMigrate;
        this.apksCannotMigrateSubTitle = apksCannotMigrateSubTitle;
        this.cannotMigrateList = cannotMigrateList;
        this.decoLine = decoLine;
        this.footerButton = footerButton;
        this.footerContainer = footerContainer;
        this.titleCannotMigrate = titleCannotMigrate;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FooterWithImmigrantApksBinding inflate(@NonNull final LayoutInflater inflater) {
        // Without a parent, the root's layout attributes are not applied until it is added to a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FooterWithImmigrantApksBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Attach is always false here because inflating with attach true would return the parent
        // instead of this layout's root.
        View root = inflater.inflate(R.layout.footer_with_immigrant_apks, parent, false);
        // A true attachToParent needs a non-null parent, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FooterWithImmigrantApksBinding bind(@NonNull final View rootView) {
        // Each lookup sets id first so the error below can name the missing view.
        int id;
        missingId: {
            id = R.id.apks_cannot_migrate;
            ConstraintLayout apksCannotMigrate = ViewBindings.findChildViewById(rootView, id);
            if (apksCannotMigrate == null) {
                break missingId;
            }

            id = R.id.apks_cannot_migrate_sub_title;
            TextView apksCannotMigrateSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (apksCannotMigrateSubTitle == null) {
                break missingId;
            }

            id = R.id.cannot_migrate_list;
            RecyclerView cannotMigrateList = ViewBindings.findChildViewById(rootView, id);
            if (cannotMigrateList == null) {
                break missingId;
            }

            id = R.id.deco_line;
            View decoLine = ViewBindings.findChildViewById(rootView, id);
            if (decoLine == null) {
                break missingId;
            }

            id = R.id.footer_button;
            MaterialButton footerButton = ViewBindings.findChildViewById(rootView, id);
            if (footerButton == null) {
                break missingId;
            }

            // The root is reused as the container without a lookup or null check, so id is not
            // changed here and no missing-view error can come from this step.
            ConstraintLayout footerContainer = (ConstraintLayout) rootView;

            // Checked after the container assignment. If only this view is missing, id has just
            // been set to title_cannot_migrate and the error names it.
            id = R.id.title_cannot_migrate;
            TextView titleCannotMigrate = ViewBindings.findChildViewById(rootView, id);
            if (titleCannotMigrate == null) {
                break missingId;
            }

            // The root is passed both as rootView and as footerContainer. It must be a
            // ConstraintLayout, or the casts throw ClassCastException.
            return new FooterWithImmigrantApksBinding((ConstraintLayout) rootView,
                    apksCannotMigrate, apksCannotMigrateSubTitle, cannotMigrateList, decoLine,
                    footerButton, footerContainer, titleCannotMigrate);
        }
        // id holds the failed lookup's id. For example, if the first two views exist but
        // cannot_migrate_list does not, the message names cannot_migrate_list.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
