/*
 * Binds the data-select layout. The constructor maps the inflated view tree into an array, passes
 * the RecyclerView in slot 1 to the parent binding and keeps the root ConstraintLayout from slot
 * 0. One dirty-flag word, guarded by the instance lock, records whether a rebind is pending.
 * invalidateAll sets it and requests a rebind, and executeBindings clears it without pushing any
 * view-model value into the views. setVariable accepts only the viewModel variable id and reports
 * false for any other.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.migrate.olddevice.BR;
import com.motorola.cn.migrate.olddevice.R;
import com.motorola.cn.migrate.olddevice.data.DataSelectViewModel;

public class DataSelectLayoutBindingImpl extends DataSelectLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The list view is mapped to bindings slot 1, which the private constructor casts to
        // RecyclerView; slot 0 holds the root.
        sViewsWithIds.put(R.id.choose_list, 1);
    }

    /**
     * Starts at -1, with all bits set, so hasPendingBindings already reports true before the
     * constructor's invalidateAll runs.
     */
    private long mDirtyFlags = -1;

    private final ConstraintLayout mRootLayout;

    public DataSelectLayoutBindingImpl(
            DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of binding slots: the root plus the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private DataSelectLayoutBindingImpl(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RecyclerView) bindings[1]
        );
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings return true until executeBindings resets
            // the word to 0.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((DataSelectViewModel) variable);
        } else {
            // Returning false tells the caller that this layout has no variable with that id.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable DataSelectViewModel ViewModel) {
        // Only stores the model: no dirty bit is set and no rebind is requested, so this call by
        // itself refreshes no view.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never leads to a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
