/*
 * Extends the collapsing toolbar so that, when its parent is an AppBarLayout, that parent gets a
 * new behavior that refuses direct drags. The view also tracks the parent's scroll offset to swap
 * the background of the first Toolbar found under the bar. onAttachedToWindow registers the offset
 * listener and onDetachedFromWindow removes it, using the offsetChangedListener field to remember
 * whether it is registered. When fully expanded, the toolbar background is cleared; when fully
 * collapsed, it gets the collapsed drawable; offsets in between leave whatever was last set.
 */
package com.motorola.myui.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.motorola.myui.R;

public class MotoCollapsingToolbarLayout extends CollapsingToolbarLayout {
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    /**
     * Returning false blocks drags that start on the app bar itself; this callback does not stop
     * scrolling driven by a nested scrolling child.
     */
    private final AppBarLayout.Behavior.DragCallback mDragCallback = new AppBarLayout.Behavior.DragCallback() {
        @Override
        public boolean canDrag(AppBarLayout appBarLayout) {
            return false;
        }
    };

    public MotoCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public MotoCollapsingToolbarLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MotoCollapsingToolbarLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override // com.google.android.material.appbar.CollapsingToolbarLayout, android.view.ViewGroup, android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh behavior is installed on every attach, replacing any behavior the parent held
        // before.
        disableCollapsingToolbarLayoutScrollingBehavior();
        ViewParent parent = getParent();
        // The null check prevents a second listener from being added when the view is attached
        // again without having been detached.
        if ((parent instanceof AppBarLayout) && this.offsetChangedListener == null) {
            OffsetChangedListener offsetChangedListener = new OffsetChangedListener();
            this.offsetChangedListener = offsetChangedListener;
            ((AppBarLayout) parent).addOnOffsetChangedListener(offsetChangedListener);
        }
    }

    @Override // com.google.android.material.appbar.CollapsingToolbarLayout, android.view.ViewGroup, android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewParent parent = getParent();
        AppBarLayout.OnOffsetChangedListener onOffsetChangedListener = this.offsetChangedListener;
        // Removal happens only if the parent is still an AppBarLayout. Otherwise the field stays
        // set, and the next attach will not register the listener again.
        if (onOffsetChangedListener != null && (parent instanceof AppBarLayout)) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(onOffsetChangedListener);
            // Cleared so the listener is registered again on the next attach
            this.offsetChangedListener = null;
        }
    }

    private class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        private OffsetChangedListener() {
        }

        @Override // com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            // The search starts at the AppBarLayout, not at this view, so a Toolbar placed earlier
            // elsewhere in the bar is the one that gets restyled.
            Toolbar toolbar = MotoCollapsingToolbarLayout.this.getToolbar(appBarLayout);
            if (toolbar == null) {
                return;
            }
            // The offset is 0 when expanded and negative when scrolled. For example, with a total
            // scroll range of 300, an offset of -300 gives 300 >= 300 and sets the collapsed
            // background, while -150 changes nothing.
            if (i == 0) {
                toolbar.setBackground(null);
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                toolbar.setBackground(AppCompatResources.getDrawable(appBarLayout.getContext(), R.drawable.moto_collapsing_toolbar_collapsed_background));
            }
        }
    }

    /**
     * Searches depth-first in child order and returns the first Toolbar found, descending into
     * each ViewGroup before checking its later siblings. It returns null when no Toolbar is found.
     */
    private Toolbar getToolbar(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        if (childCount == 0) {
            return null;
        }
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof Toolbar) {
                return (Toolbar) childAt;
            }
            if (childAt instanceof ViewGroup) {
                Toolbar found = getToolbar((ViewGroup) childAt);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void disableCollapsingToolbarLayoutScrollingBehavior() {
        ViewParent parent = getParent();
        if (!(parent instanceof AppBarLayout)) {
            return;
        }
        // The behavior belongs to the AppBarLayout's own layout params. It is set only when the
        // bar sits directly in a CoordinatorLayout.
        ViewGroup.LayoutParams layoutParams = ((AppBarLayout) parent).getLayoutParams();
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(this.mDragCallback);
            ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(behavior);
        }
    }
}
