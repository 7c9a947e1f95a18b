/*
 * List view that overrides the adapter factory to return the radio adapter, so its items become
 * single-selection radio rows; the constructors pass straight through to the base view.
 */
package com.motorola.myui.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class MotoRadioListView<T extends MotoRadioListData> extends MotoListView<T> {

    public MotoRadioListView(@NonNull Context context) {
        super(context);
    }

    public MotoRadioListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MotoRadioListView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Factory override that returns the single-selection radio adapter.
     */
    @Override
    protected MotoRadioListAdapter<T> adapterNewInstance(List<T> data, MotoListAttrs attr) {
        return new MotoRadioListAdapter<>(data, attr);
    }
}
