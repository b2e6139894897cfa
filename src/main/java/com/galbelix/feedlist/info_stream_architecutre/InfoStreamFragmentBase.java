/*
 * Base fragment for a scrolling feed. In onCreate it reads two on/off flags and the channel and
 * tab strings from its arguments. In onCreateView it builds a CommonRecyclerLayout, gets a
 * presenter from the subclass wired to that layout through InfoStreamViewImpl, applies the flags,
 * then calls init(false) and start(). Public helpers scroll to the top and pass refresh or load
 * requests to the presenter, doing nothing or returning false while no presenter exists. The
 * presenter is destroyed in onDestroyView, before the superclass teardown.
 */
package com.galbelix.feedlist.info_stream_architecutre;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbelix.commonbase.base.BaseFragment2;
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout;

public abstract class InfoStreamFragmentBase extends BaseFragment2 {
    public static final String KEY_IS_PULL_REFRESH_ENABLED = "isPullRefreshEnabled";
    public static final String KEY_IS_LOAD_MORE_ENABLED = "isLoadMoreEnabled";
    public static final String PAGE_CHANNEL = "page_channel";
    public static final String FROM_TAB = "from_tab";

    public CommonRecyclerLayout commonRecyclerLayout;
    protected InfoStreamContract.InfoStreamPresenterApi infoStreamPresenter;
    protected String fromTab = "";
    protected String channel = "";
    /**
     * Read only in onCreateView, so a change takes effect only if made before the view is created.
     */
    public int layoutType = 1;
    /**
     * These defaults reach the presenter only in onCreateView; after that, call the setter methods
     * directly.
     */
    private boolean isPullRefreshEnabled = true;//默认支持下拉刷新
    private boolean isLoadMoreEnabled = true;//默认支持加载更多

    public abstract InfoStreamContract.InfoStreamPresenterApi createPresenter(InfoStreamContract.InfoStreamView view);

    public void setStatus(int errorCode) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntentData(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        commonRecyclerLayout = new CommonRecyclerLayout(context);
        commonRecyclerLayout.setLayoutType(layoutType);
        // The presenter must be assigned before the two setter calls below, which return early
        // while it is null.
        infoStreamPresenter = createPresenter(new InfoStreamViewImpl(this, commonRecyclerLayout));
        setPullToRefreshEnable(isPullRefreshEnabled);
        setLoadMoreEnable(isLoadMoreEnabled);
        infoStreamPresenter.init(false);
        infoStreamPresenter.start();
        return commonRecyclerLayout;
    }

    @Override
    public void onDestroyView() {
        infoStreamPresenter.destroy();
        super.onDestroyView();
    }

    /**
     * 处理传递过来的参数
     */

    public void parseIntentData(Bundle arguments) {
        // Absent flag keys keep the defaults, but channel and fromTab are always overwritten,
        // becoming null when their keys are missing.
        if (arguments != null) {
            if (arguments.containsKey(KEY_IS_PULL_REFRESH_ENABLED)) {
                isPullRefreshEnabled = arguments.getBoolean(KEY_IS_PULL_REFRESH_ENABLED);
            }
            if (arguments.containsKey(KEY_IS_LOAD_MORE_ENABLED)) {
                isLoadMoreEnabled = arguments.getBoolean(KEY_IS_LOAD_MORE_ENABLED);
            }
            channel = arguments.getString(PAGE_CHANNEL);
            fromTab = arguments.getString(FROM_TAB);
        }
    }

    /**
     * 设置下拉刷新开关
     */

    public void setPullToRefreshEnable(boolean isEnable) {
        if (infoStreamPresenter == null) {
            return;
        }
        if (isEnable) {
            infoStreamPresenter.enablePullToRefresh();
        } else {
            infoStreamPresenter.disablePullToRefresh();
        }
    }

    /**
     * 设置加载更多开关
     */
    public void setLoadMoreEnable(boolean isEnable) {
        if (infoStreamPresenter == null) {
            return;
        }
        if (isEnable) {
            infoStreamPresenter.enableLoadMore();
        } else {
            infoStreamPresenter.disableLoadMore();
        }
    }

    public boolean goRefresh(boolean needShowEmptyView) {
        if (infoStreamPresenter != null) {
            // Jumps to item 0 with zero offset before refreshing; the presenter's result is
            // returned unchanged.
            commonRecyclerLayout.scrollToPositionWithOffset(0, 0);
            return infoStreamPresenter.refresh(needShowEmptyView);
        } else {
            return false;
        }
    }

    public void pullPublish() {
        // Loads with TYPE_INSERT after the same scroll to the top as publish.
        publish(InfoStreamContract.LoadType.TYPE_INSERT);
    }

    /**
     * 滚动到顶部并按指定方式加载
     */
    public void publish(InfoStreamContract.LoadType loadType) {
        if (infoStreamPresenter != null) {
            // The scroll happens before loadData so the load starts from the top of the list.
            commonRecyclerLayout.scrollToPositionWithOffset(0, 0);
            infoStreamPresenter.loadData(loadType);
        }
    }

    /**
     * 当前是否正在刷新
     */
    public boolean isRefreshing() {
        return infoStreamPresenter != null && infoStreamPresenter.isRefreshing();
    }

    /**
     * Only FROM_TAB and PAGE_CHANNEL are set, so both flags stay true when parseIntentData reads
     * this bundle.
     */
    public static Bundle geneArguments(String from, String channel) {
        Bundle bundle = new Bundle();
        bundle.putString(FROM_TAB, from);
        bundle.putString(PAGE_CHANNEL, channel);
        return bundle;
    }

    @Override
    public String getTagName() {
        return "infoStream";
    }
}
