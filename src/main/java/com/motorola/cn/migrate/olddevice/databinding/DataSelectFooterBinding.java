/*
 * Abstract data-binding class for the data_select_footer layout. It holds the size, time and
 * description text views with their containers, the footer button, the summary containers and the
 * bound DataSelectViewModel. Each inflate overload goes through ViewDataBinding.inflateInternal
 * with this layout id, and bind goes through ViewDataBinding.bind. The library then asks the
 * registered mappers, such as DataBinderMapperImpl, for the concrete subclass matching the view's
 * tag. setViewModel is left to that subclass, while getViewModel reads mViewModel.
 */
package com.motorola.cn.migrate.olddevice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.motorola.cn.migrate.olddevice.R;
import com.motorola.cn.migrate.olddevice.data.DataSelectViewModel;
import com.motorola.cn.migrate.universal.widgets.MoverMarqueeTV;

// @formatter:off
public abstract class DataSelectFooterBinding extends ViewDataBinding {

  // variables
  @Bindable
  protected DataSelectViewModel mViewModel;

  @NonNull
  public final MoverMarqueeTV availableSize;

  @NonNull
  public final ConstraintLayout availableSizeContainer;

  @NonNull
  public final MoverMarqueeTV availableSizeDesc;

  @NonNull
  public final ConstraintLayout chooseDataFooter;

  @NonNull
  public final MoverMarqueeTV estimatedTime;

  @NonNull
  public final ConstraintLayout estimatedTimeContainer;

  @NonNull
  public final MoverMarqueeTV estimatedTimeDesc;

  @NonNull
  public final Button footerButton;

  @NonNull
  public final MoverMarqueeTV totalSize;

  @NonNull
  public final ConstraintLayout totalSizeContainer;

  @NonNull
  public final MoverMarqueeTV totalSizeDesc;

  @NonNull
  public final ConstraintLayout transferSummary;

  /**
   * The concrete subclass supplies the view references, while the component, root and local field
   * count go straight to the ViewDataBinding constructor.
   */
  protected DataSelectFooterBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull MoverMarqueeTV availableSize,
      @NonNull ConstraintLayout availableSizeContainer, @NonNull MoverMarqueeTV availableSizeDesc,
      @NonNull ConstraintLayout chooseDataFooter, @NonNull MoverMarqueeTV estimatedTime,
      @NonNull ConstraintLayout estimatedTimeContainer, @NonNull MoverMarqueeTV estimatedTimeDesc,
      @NonNull Button footerButton, @NonNull MoverMarqueeTV totalSize,
      @NonNull ConstraintLayout totalSizeContainer, @NonNull MoverMarqueeTV totalSizeDesc,
      @NonNull ConstraintLayout transferSummary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.availableSize = availableSize;
    this.availableSizeContainer = availableSizeContainer;
    this.availableSizeDesc = availableSizeDesc;
    this.chooseDataFooter = chooseDataFooter;
    this.estimatedTime = estimatedTime;
    this.estimatedTimeContainer = estimatedTimeContainer;
    this.estimatedTimeDesc = estimatedTimeDesc;
    this.footerButton = footerButton;
    this.totalSize = totalSize;
    this.totalSizeContainer = totalSizeContainer;
    this.totalSizeDesc = totalSizeDesc;
    this.transferSummary = transferSummary;
  }

  /**
   * Implemented by the concrete binding; the parameter is marked nullable, so a null model is
   * allowed.
   */
  public abstract void setViewModel(@Nullable DataSelectViewModel viewModel);

  /**
   * Returns the model held in mViewModel, or null while none has been stored.
   */
  @Nullable
  public DataSelectViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static DataSelectFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DataSelectFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates data_select_footer and binds it, so the returned object is the
    // subclass the mapper picks for the inflated view's tag.
    return ViewDataBinding.<DataSelectFooterBinding>inflateInternal(inflater, R.layout.data_select_footer, root, attachToRoot, component);
  }

  @NonNull
  public static DataSelectFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes are not resolved against any
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DataSelectFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DataSelectFooterBinding>inflateInternal(inflater, R.layout.data_select_footer, null, false, component);
  }

  @NonNull
  public static DataSelectFooterBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull

  @Deprecated
  public static DataSelectFooterBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind resolves this layout id through the registered mappers; as
    // DataBinderMapperImpl shows, a view with a missing or mismatched tag throws.
    return (DataSelectFooterBinding) ViewDataBinding.bind(component, view, R.layout.data_select_footer);
  }
}
// @formatter:on
