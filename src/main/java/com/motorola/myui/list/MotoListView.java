package com.motorola.myui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.myui.R;

import java.util.List;

/**
 * The custom widget of ListView of Moto list, which can be
 * simply inherited and used by App.
 *
 * @hide
 */
public class MotoListView<T extends MotoListData> extends RecyclerView {
    protected MotoListAdapter<T> mAdapter;
    private MotoListAttrs mListAttrs;

    public MotoListView(Context context) {
        super(context);
        init(null);
    }

    public MotoListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MotoListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Attributes are read before the adapter is built so the adapter gets the parsed values; the
     * adapter starts with null data.
     */
    private void init(@Nullable AttributeSet attrs) {
        mListAttrs = new MotoListAttrs();
        if (attrs != null) {
            initAttrs(attrs);
        }
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Virtual call from the constructor, so subclass fields aren't yet initialized when the
        // override runs.
        mAdapter = adapterNewInstance(null, mListAttrs);
        setAdapter(mAdapter);
    }

    /**
     * Initializes the attributes.
     *
     * @param attrs the attribute set.
     */
    private void initAttrs(@Nullable AttributeSet attrs) {
        Context context = getContext();
        // Falls back to the motoListViewStyle theme attribute when the XML gives no value.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.MotoListView,
                R.attr.motoListViewStyle, 0);

        if (a.hasValue(R.styleable.MotoListView_startIconTintList)) {
            mListAttrs.setStartIconTintList(a.getColorStateList(
                    R.styleable.MotoListView_startIconTintList));
        }
        if (a.hasValue(R.styleable.MotoListView_endIconTintList)) {
            mListAttrs.setEndIconTintList(a.getColorStateList(
                    R.styleable.MotoListView_endIconTintList));
        }
        mListAttrs.setStartIconSize(
                a.getDimensionPixelSize(R.styleable.MotoListView_startIconSize, 0));
        mListAttrs.setEndIconSize(
                a.getDimensionPixelSize(R.styleable.MotoListView_endIconSize, 0));

        // Releases the TypedArray; it must not be used after this call.
        a.recycle();
    }

    /**
     * Create a MotoListView Adapter of type T.
     * The method can be overridden when required.
     *
     * @param data the list data
     * @param attrList the list attributes
     * @return a new MotoListAdapter
     */
    protected MotoListAdapter<T> adapterNewInstance(List<T> data, MotoListAttrs attrList) {
        return new MotoListAdapter<>(data, attrList);
    }

    /**
     * get MotoListAdapter.
     *
     * @return MotoListAdapter
     */
    public MotoListAdapter<T> getMotoAdapter() {
        return mAdapter;
    }
}
