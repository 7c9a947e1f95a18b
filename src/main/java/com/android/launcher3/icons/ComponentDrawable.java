/*
 * Wraps a drawable, delegating drawing through DrawableWrapper, and attaches a component name to
 * it; toString reports both fields.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class ComponentDrawable extends DrawableWrapper {
    /**
     * Holds the same drawable handed to the superclass constructor, so it stays readable as a
     * public field.
     */
    public Drawable originDrawable;
    public ComponentName component;

    public ComponentDrawable(Drawable drawable, ComponentName component) {
        super(drawable);
        this.originDrawable = drawable;
        this.component = component;
    }

    @Override
    public String toString() {
        // Uses hashCode() to tell instances apart in log output.
        return "ComponentDrawable@" + hashCode() + "{" +
                "originDrawable=" + originDrawable +
                ", component=" + component +
                '}';
    }
}
