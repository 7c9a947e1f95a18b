/*
 * Wraps the views of the web content layout so callers get typed fields instead of repeated id
 * lookups. Both inflate overloads load the layout without attaching it, optionally add it to the
 * parent, and then hand the root to bind. bind finds the toolbar and the web view by id and builds
 * the instance only when both exist. Otherwise it throws a NullPointerException that names the
 * first missing id.
 */
package com.motorola.cn.devicemigration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.cn.devicemigration.R;

public final class WebContentLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final WebView webContent;

    /**
     * Private, so the only way to get an instance is bind, after every view has been found.
     */
    private WebContentLayoutBinding(@NonNull final LinearLayoutCompat rootView,
            @NonNull final Toolbar toolbar, @NonNull final WebView webContent) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.webContent = webContent;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static WebContentLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
        // With no parent, the inflater has nothing to build the root's layout params from, so the
        // root's layout attributes are not applied until it is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebContentLayoutBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Attaching is always refused here because inflate with attach true would return the
        // parent, not the layout root that bind needs.
        View root = inflater.inflate(R.layout.web_content_layout, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebContentLayoutBinding bind(@NonNull final View rootView) {
        // Each lookup sets id first so the error below can name the missing view.
        int id;
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.web_content;
            WebView webContent = ViewBindings.findChildViewById(rootView, id);
            if (webContent == null) {
                break missingId;
            }

            // The layout root must be a LinearLayoutCompat, or this cast throws
            // ClassCastException.
            return new WebContentLayoutBinding((LinearLayoutCompat) rootView, toolbar, webContent);
        }
        // id still holds the last id tried. If the toolbar is found but the web view is not, the
        // message names web_content.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
