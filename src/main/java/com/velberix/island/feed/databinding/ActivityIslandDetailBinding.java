/*
 * Declares the typed binding for the activity_island_detail layout: a bindable view model slot
 * plus final references to the app bar, list, toolbar and two top views, which the generated
 * subclass passes in once, after mapping the view tree.
 */
package com.velberix.island.feed.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.velberix.island.feed.view.IslandDetailTopView;
import com.velberix.island.feed.viewmodels.IslandDetailViewModel;
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout;

/**
 * activity_island_detail
 */
public abstract class ActivityIslandDetailBinding extends ViewDataBinding {
    /**
     * Protected so the generated subclass's setter can write it.
     */
    @Bindable
    protected IslandDetailViewModel viewModel;

    public final AppBarLayout appBarLayout;
    public final CommonRecyclerLayout listLayout;
    public final Toolbar toolbar;
    public final IslandDetailTopView topViewCollapse;
    public final IslandDetailTopView topViewExpand;

    /**
     * Parameters are assigned by position: view2 becomes topViewCollapse and view3 becomes
     * topViewExpand.
     */
    public ActivityIslandDetailBinding(Object bindingComponent, View view, int localFieldCount, AppBarLayout view0, CommonRecyclerLayout view1, Toolbar toolbar, IslandDetailTopView view2, IslandDetailTopView view3) {
        super(bindingComponent, view, localFieldCount);
        this.appBarLayout = view0;
        this.listLayout = view1;
        this.toolbar = toolbar;
        this.topViewCollapse = view2;
        this.topViewExpand = view3;
    }
}
