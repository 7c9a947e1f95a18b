/*
 * A MotoListView whose adapter is a checkbox list. The base class's init calls adapterNewInstance
 * during construction, and this override makes that call build a MotoCheckListAdapter with null
 * data and the XML-read attributes, so all three constructors get checklist behaviour.
 */
package com.motorola.myui.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * The custom widget of ListView of Moto icon list Checkbox type
 *
 * @hide
 */
public class MotoCheckListView<T extends MotoCheckListData> extends MotoListView<T> {

    public MotoCheckListView(Context context) {
        super(context);
    }

    public MotoCheckListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MotoCheckListView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected MotoCheckListAdapter<T> adapterNewInstance(List<T> data, MotoListAttrs attrList) {
        return new MotoCheckListAdapter<>(data, attrList);
    }
}
