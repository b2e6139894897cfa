/*
 * Declares the typed binding for the fragment_liked_user_list layout. It exposes the layout's
 * CommonRecyclerLayout view and holds a LikedUserListViewModel that a concrete subclass sets
 * through setViewModel. The static inflate methods go through ViewDataBinding.inflateInternal,
 * which builds the binding for that layout id.
 */
package com.velberix.island.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velberix.island.user.R;
import com.velberix.island.user.viewmodels.LikedUserListViewModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout;

public abstract class FragmentLikedUserListBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the view the runtime collected from the inflated layout.
   */
  @NonNull
  public final CommonRecyclerLayout recyclerLayout;

  /**
   * Written only through the subclass's setViewModel.
   */
  @Bindable
  protected LikedUserListViewModel viewModel;

  public FragmentLikedUserListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CommonRecyclerLayout recyclerLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerLayout = recyclerLayout;
  }

  public abstract void setViewModel(@Nullable LikedUserListViewModel viewModel);

  /**
   * Short form that uses DataBindingUtil's default component. The boolean is packed into a Byte
   * for the PatchProxy argument array, and the call passes a null target with true because the
   * method is static.
   */
  @NonNull
  public static FragmentLikedUserListBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup parent, boolean attachToParent) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{inflater, parent, new Byte((byte) (attachToParent ? 1 : 0))}, null, redirect, true, 3572, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, FragmentLikedUserListBinding.class);
    if (proxyResult.isSupported) {
      return (FragmentLikedUserListBinding) proxyResult.result;
    } else {
      return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
  }

  @NonNull
  @Deprecated
  public static FragmentLikedUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentLikedUserListBinding>inflateInternal(inflater, R.layout.fragment_liked_user_list, root, attachToRoot, component);
  }

  /**
   * Static redirect read by the static inflate method above.
   */
  public static ChangeQuickRedirect redirect;
}
