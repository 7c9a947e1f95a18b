/*
 * Wraps the views of the apks_can_migrate layout: a decoration line, a title and a total-size text
 * inside a ConstraintLayout root. The inflate overloads load the layout without attaching it,
 * optionally add it to the parent, and then pass the root to bind. bind looks up the three views
 * in declaration order and builds the instance only when all of them exist. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.migrate.olddevice.R;

public final class ApksCanMigrateBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View decoLine;

    @NonNull
    public final TextView titleCannotMigrate;

    @NonNull
    public final TextView totalSelectedSize;

    /**
     * Private, so instances come only from bind once all three views are found.
     */
    private ApksCanMigrateBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final View decoLine, @NonNull final TextView titleCannotMigrate,
            @NonNull final TextView totalSelectedSize) {
        this.rootView = rootView;
        this.decoLine = decoLine;
        this.titleCannotMigrate = titleCannotMigrate;
        this.totalSelectedSize = totalSelectedSize;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ApksCanMigrateBinding inflate(@NonNull final LayoutInflater inflater) {
        // Without a parent, the root's layout attributes are not applied until it is added to one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ApksCanMigrateBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Attach is always false here because inflating with attach true would return the parent
        // rather than this layout's root.
        View root = inflater.inflate(R.layout.apks_can_migrate, parent, false);
        // A true attachToParent with a null parent makes addView throw.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ApksCanMigrateBinding bind(@NonNull final View rootView) {
        // Each lookup sets id first so the error below can name the missing view.
        int id;
        missingId: {
            id = R.id.deco_line;
            View decoLine = ViewBindings.findChildViewById(rootView, id);
            if (decoLine == null) {
                break missingId;
            }

            id = R.id.title_cannot_migrate;
            TextView titleCannotMigrate = ViewBindings.findChildViewById(rootView, id);
            if (titleCannotMigrate == null) {
                break missingId;
            }

            id = R.id.total_selected_size;
            TextView totalSelectedSize = ViewBindings.findChildViewById(rootView, id);
            if (totalSelectedSize == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new ApksCanMigrateBinding((ConstraintLayout) rootView, decoLine,
                    titleCannotMigrate, totalSelectedSize);
        }
        // id holds the id of the lookup that failed. For example, if deco_line and
        // title_cannot_migrate exist but total_selected_size does not, the message names
        // total_selected_size.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
