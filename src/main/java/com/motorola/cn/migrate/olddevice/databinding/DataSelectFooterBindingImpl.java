/*
 * Keeps the data-select footer's views in step with a DataSelectViewModel: total size text and
 * color, available size text and color, estimated time text, and whether the footer button is
 * enabled. Setting the view model, or a change in any of its six observable fields, ORs a bit into
 * mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits under the
 * lock, rereads only the fields whose bits are set, moves its listeners onto the current field
 * objects, and writes the values into the views. Bit 6 (a new view model) and bit 7
 * (invalidateAll) are part of every mask, so either one makes the next pass reread all six fields.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.motorola.cn.migrate.olddevice.BR;
import com.motorola.cn.migrate.olddevice.R;
import com.motorola.cn.migrate.olddevice.data.DataSelectViewModel;

/**
 * Holds the lookup tables for the footer views and the dirty-bit bookkeeping that decides which
 * views a rebind pass touches.
 */
public class DataSelectFooterBindingImpl extends DataSelectFooterBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array: slots 5 to 11 are views found by id, while
        // slots 0 to 4 are the views whose tags are cleared in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.transfer_summary, 5);
        sViewsWithIds.put(R.id.total_size_container, 6);
        sViewsWithIds.put(R.id.total_size_desc, 7);
        sViewsWithIds.put(R.id.available_size_container, 8);
        sViewsWithIds.put(R.id.available_size_desc, 9);
        sViewsWithIds.put(R.id.estimated_time_container, 10);
        sViewsWithIds.put(R.id.estimated_time_desc, 11);
    }

    public DataSelectFooterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 12 covers slots 0 to 11, the highest of which is estimated_time_desc
        // at slot 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private DataSelectFooterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable fields this binding can listen to, matching local
        // field ids 0 to 5 in onFieldChange; slot 0 is the root ConstraintLayout, exposed as
        // chooseDataFooter.
        super(bindingComponent, root, 6
                , (com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
                , (com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV) bindings[9]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
                , (com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV) bindings[11]
                , (android.widget.Button) bindings[4]
                , (com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
                , (com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV) bindings[7]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        );
        // The five views in slots 0 to 4 have their tags cleared once mapBindings has placed them
        // in the array.
        this.availableSize.setTag(null);
        this.chooseDataFooter.setTag(null);
        this.estimatedTime.setTag(null);
        this.footerButton.setTag(null);
        this.totalSize.setTag(null);
        // Stores this binding on the root view, so the binding can be looked up again from that
        // view.
        setRootTag(root);
        // Sets bit 7, so the first executeBindings pass reads every field and fills every bound
        // view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x80 is bit 7. It replaces any pending bits instead of ORing them in, which loses
            // nothing because every mask in executeBindings includes 0x80.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any unprocessed bit counts as pending; the field starts as all ones, so a new
            // binding reports pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable belongs to this layout. Any other id returns false so the
        // caller can tell that the variable was not applied.
        if (BR.viewModel == variableId) {
            setViewModel((DataSelectViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable DataSelectViewModel ViewModel) {
        // The field is assigned before bit 0x40 is set and a rebind is requested, so the next pass
        // reads from the new model. Because 0x40 is in every mask, that pass rereads all six
        // fields and re-registers each listener on the new model's fields.
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings, and slot n sets
        // bit 1<<n. Returning true tells the base class to schedule a rebind; an unknown id
        // returns false and changes nothing.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelEstimatedTimeText((androidx.databinding.ObservableField<android.text.SpannableStringBuilder>) object, fieldId);
            case 1:
                return onChangeViewModelIsContentEmpty((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 2:
                return onChangeViewModelTotalDataText((androidx.databinding.ObservableField<android.text.SpannableString>) object, fieldId);
            case 3:
                return onChangeViewModelRemoteAvailText((androidx.databinding.ObservableField<android.text.SpannableString>) object, fieldId);
            case 4:
                return onChangeViewModelRemoteAvailTxtColor((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 5:
                return onChangeViewModelTotalDataTxtColor((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelEstimatedTimeText(androidx.databinding.ObservableField<android.text.SpannableStringBuilder> ViewModelEstimatedTimeText, int fieldId) {
        // Only BR._all, the id that notifyChange reports and that ObservableField.set therefore
        // uses, marks bit 0x1; any other property id is ignored and returns false.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsContentEmpty(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsContentEmpty, int fieldId) {
        // Bit 0x2 drives only the footer button's enabled state.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTotalDataText(androidx.databinding.ObservableField<android.text.SpannableString> ViewModelTotalDataText, int fieldId) {
        // Bit 0x4 drives only the total size text.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelRemoteAvailText(androidx.databinding.ObservableField<android.text.SpannableString> ViewModelRemoteAvailText, int fieldId) {
        // Bit 0x8 drives only the available size text.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelRemoteAvailTxtColor(androidx.databinding.ObservableField<java.lang.Integer> ViewModelRemoteAvailTxtColor, int fieldId) {
        // Bit 0x10 drives only the available size text color.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTotalDataTxtColor(androidx.databinding.ObservableField<java.lang.Integer> ViewModelTotalDataTxtColor, int fieldId) {
        // Bit 0x20 drives only the total size text color.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared inside one lock, so a change that arrives during this
        // pass sets fresh bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the whole pass works from a single model even if setViewModel runs
        // meanwhile.
        com.motorola.cn.migrate.olddevice.data.DataSelectViewModel viewModel = mViewModel;
        java.lang.Integer viewModelTotalDataTxtColorGet = null;
        int viewModelTotalDataTxtColorGetValue = 0;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsContentEmpty = null;
        androidx.databinding.ObservableField<android.text.SpannableString> viewModelTotalDataText = null;
        android.text.SpannableString viewModelTotalDataTextGet = null;
        java.lang.Integer viewModelRemoteAvailTxtColorGet = null;
        androidx.databinding.ObservableField<java.lang.Integer> viewModelRemoteAvailTxtColor = null;
        boolean viewModelIsContentEmptyGetBoolean = false;
        androidx.databinding.ObservableField<android.text.SpannableStringBuilder> viewModelEstimatedTimeText = null;
        androidx.databinding.ObservableField<java.lang.Integer> viewModelTotalDataTxtColor = null;
        java.lang.Boolean viewModelIsContentEmptyGet = null;
        android.text.SpannableStringBuilder viewModelEstimatedTimeTextGet = null;
        androidx.databinding.ObservableField<android.text.SpannableString> viewModelRemoteAvailText = null;
        android.text.SpannableString viewModelRemoteAvailTextGet = null;
        int viewModelRemoteAvailTxtColorGetValue = 0;

        // Mask 0xc1 is field bit 0x1 plus 0x40 and 0x80. For example, if only totalDataText
        // changed, dirtyFlags is 0x4, 0x4 & 0xc1 is 0, and this block is skipped.
        if ((dirtyFlags & 0xc1L) != 0) {


                if (viewModel != null) {
                    // read viewModel.estimatedTimeText
                    viewModelEstimatedTimeText = viewModel.getEstimatedTimeText();
                }
                // With a null field, as when the view model is null, slot 0's old listener is
                // dropped; otherwise the listener moves to the current field object.
                updateRegistration(0, viewModelEstimatedTimeText);


                // A null field leaves the text null, so the estimated time view is set to no text.
                if (viewModelEstimatedTimeText != null) {
                    // read viewModel.estimatedTimeText.get()
                    viewModelEstimatedTimeTextGet = viewModelEstimatedTimeText.get();
                }
        }
        // Mask 0xc2 is field bit 0x2 plus 0xc0.
        if ((dirtyFlags & 0xc2L) != 0) {


                if (viewModel != null) {
                    // read viewModel.isContentEmpty
                    viewModelIsContentEmpty = viewModel.isContentEmpty();
                }
                updateRegistration(1, viewModelIsContentEmpty);


                // safeUnbox turns a null Boolean into false, so a null model, field or value gives
                // true below and enables the button. Only a stored TRUE disables it.
                if (viewModelIsContentEmpty != null) {
                    // read viewModel.isContentEmpty.get()
                    viewModelIsContentEmptyGet = viewModelIsContentEmpty.get();
                }


                // read !viewModel.isContentEmpty.get()
                viewModelIsContentEmptyGetBoolean = !androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsContentEmptyGet);
        }
        // Mask 0xc4 is field bit 0x4 plus 0xc0.
        if ((dirtyFlags & 0xc4L) != 0) {


                if (viewModel != null) {
                    // read viewModel.totalDataText
                    viewModelTotalDataText = viewModel.getTotalDataText();
                }
                updateRegistration(2, viewModelTotalDataText);


                if (viewModelTotalDataText != null) {
                    // read viewModel.totalDataText.get()
                    viewModelTotalDataTextGet = viewModelTotalDataText.get();
                }
        }
        // Mask 0xc8 is field bit 0x8 plus 0xc0.
        if ((dirtyFlags & 0xc8L) != 0) {


                if (viewModel != null) {
                    // read viewModel.remoteAvailText
                    viewModelRemoteAvailText = viewModel.getRemoteAvailText();
                }
                updateRegistration(3, viewModelRemoteAvailText);


                if (viewModelRemoteAvailText != null) {
                    // read viewModel.remoteAvailText.get()
                    viewModelRemoteAvailTextGet = viewModelRemoteAvailText.get();
                }
        }
        // Mask 0xd0 is field bit 0x10 plus 0xc0.
        if ((dirtyFlags & 0xd0L) != 0) {


                if (viewModel != null) {
                    // read viewModel.remoteAvailTxtColor
                    viewModelRemoteAvailTxtColor = viewModel.getRemoteAvailTxtColor();
                }
                updateRegistration(4, viewModelRemoteAvailTxtColor);


                if (viewModelRemoteAvailTxtColor != null) {
                    // read viewModel.remoteAvailTxtColor.get()
                    viewModelRemoteAvailTxtColorGet = viewModelRemoteAvailTxtColor.get();
                }
                // unbox viewModel.remoteAvailTxtColor.get()
                viewModelRemoteAvailTxtColorGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelRemoteAvailTxtColorGet);
        }
        // Mask 0xe0 is field bit 0x20 plus 0xc0.
        if ((dirtyFlags & 0xe0L) != 0) {


                if (viewModel != null) {
                    // read viewModel.totalDataTxtColor
                    viewModelTotalDataTxtColor = viewModel.getTotalDataTxtColor();
                }
                updateRegistration(5, viewModelTotalDataTxtColor);


                if (viewModelTotalDataTxtColor != null) {
                    // read viewModel.totalDataTxtColor.get()
                    viewModelTotalDataTxtColorGet = viewModelTotalDataTxtColor.get();
                }
                // unbox viewModel.totalDataTxtColor.get()
                viewModelTotalDataTxtColorGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelTotalDataTxtColorGet);
        }
        // Each write uses the same mask as its read, so a view is only changed when its value was
        // read in this pass. For example, dirtyFlags 0x10 updates the available size color but
        // leaves its text alone.
        if ((dirtyFlags & 0xc8L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.availableSize, viewModelRemoteAvailTextGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            this.availableSize.setTextColor(viewModelRemoteAvailTxtColorGetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.estimatedTime, viewModelEstimatedTimeTextGet);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            // The button is enabled when the isContentEmpty value is not TRUE, as the negation
            // computed in the 0xc2 block.
            this.footerButton.setEnabled(viewModelIsContentEmptyGetBoolean);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.totalSize, viewModelTotalDataTextGet);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            this.totalSize.setTextColor(viewModelTotalDataTxtColorGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.estimatedTimeText
        flag 1 (0x2L): viewModel.isContentEmpty
        flag 2 (0x4L): viewModel.totalDataText
        flag 3 (0x8L): viewModel.remoteAvailText
        flag 4 (0x10L): viewModel.remoteAvailTxtColor
        flag 5 (0x20L): viewModel.totalDataTxtColor
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): null
    flag mapping end*/
}
