/*
 * Maps layout resource ids and layout tags to data-binding classes for this module, and only
 * data_select_footer is registered. A layout id is first translated through
 * INTERNAL_LAYOUT_ID_LOOKUP to a local number, and the view's tag, checked against the expected
 * tag string, picks the binding class. Tag strings map back to layout ids through
 * InnerLayoutIdLookup, and variable ids map to names through InnerBrLookup. collectDependencies
 * lists the mappers of other modules, whose layouts are resolved by those mappers.
 */
package com.motorola.cn.migrate.olddevice;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.motorola.cn.migrate.olddevice.databinding.DataSelectFooterBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Unregistered layout ids read back as 0 from a SparseIntArray, which the getDataBinder methods
   * treat as not belonging here and answer with null.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  private static final int LAYOUT_DATASELECTFOOTER = 1;

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.data_select_footer, LAYOUT_DATASELECTFOOTER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A registered layout must carry its tag; a missing tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DATASELECTFOOTER: {
          // The tag must match exactly, so a view carrying any other tag for this layout id is
          // rejected with an exception.
          if ("layout/data_select_footer_0".equals(tag)) {
            return new DataSelectFooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for data_select_footer is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty view arrays return null before the lookup. No multi-root layout is registered
    // here, so a registered id still ends in null after the tag check.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags give 0, the same no-layout value used by the layout id table.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.motorola.cn.devicemigration.brcore.DataBinderMapperImpl());
    result.add(new com.motorola.cn.migrate.universal.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/data_select_footer_0", com.motorola.cn.migrate.olddevice.R.layout.data_select_footer);
    }
  }
}
