/*
 * Derives one visible flag from the fragment's resume, pause and hidden state and turns each
 * change of that flag into a callback: the first visible moment runs onLazyInit before
 * onSupportVisible, and each loss of visibility runs onSupportInvisible. Subclasses whose
 * trackPageView returns true have those callbacks report page entry and exit under
 * getFragmentTitle. Child fragments go through a FragmentSwitcher made on first use over the child
 * fragment manager, and the AutoDispose scope provider is likewise made once and then reused.
 */
package com.galbelix.commonbase.base;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import com.galbelix.commonbase.statistics.PageViewTracker;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.xiaomi.bn.aop.track.IFragmentAutoTrack;

/**
 * The base of the app's fragments: a FragmentHolder for the activities' switcher (container id,
 * tag, lifecycle cap, back handling), visibility callbacks that follow resume/pause and
 * hide/show, page-view tracking for fragments that ask for it, and an AutoDispose scope.
 */
public class BaseFragment2 extends Fragment implements FragmentHolder, IFragmentAutoTrack {
    private int containerId;
    private boolean supportVisible;
    /**
     * Set before onLazyInit runs, so later visibility changes on this instance never run it again.
     */
    private boolean lazyInitDone;
    private ScopeProvider lifecycleProvider;
    private FragmentSwitcher fragmentHelper;

    @Override
    public BaseFragment2 getFragment() {
        return this;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public int getContainerId() {
        return containerId;
    }

    @Override
    public String getTagName() {
        return getClass().getName();
    }

    @Override
    public Lifecycle.State getLifecycleSate() {
        return Lifecycle.State.RESUMED;
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public String getFragmentTitle() {
        return getClass().getSimpleName();
    }

    /**
     * True for a fragment that reports its page views.
     */
    public boolean trackPageView() {
        return false;
    }

    public ScopeProvider getLifecycleProvider() {
        if (lifecycleProvider == null) {
            lifecycleProvider = AndroidLifecycleScopeProvider.from(this);
        }
        return lifecycleProvider;
    }

    /** Child fragments, hosted like BaseActivity2 hosts its fragments. */
    private FragmentSwitcher childFragments() {
        if (fragmentHelper == null) {
            fragmentHelper = new FragmentSwitcher(getChildFragmentManager());
        }
        return fragmentHelper;
    }

    public void addFragments(FragmentHolder... fragments) {
        childFragments().addFragments(fragments);
    }

    public void showFragment(FragmentHolder fragment) {
        childFragments().showFragment(fragment);
    }

    public void hideFragment(FragmentHolder fragment) {
        childFragments().hideFragment(fragment);
    }

    public boolean isSupportVisible() {
        return supportVisible;
    }

    /** Runs once, the first time the fragment becomes visible: where it loads its data. */
    public void onLazyInit() {
    }

    public void onSupportVisible() {
        if (trackPageView()) {
            PageViewTracker.INSTANCE.enterPage(getFragmentTitle(), null);
        }
    }

    public void onSupportInvisible() {
        if (trackPageView()) {
            PageViewTracker.INSTANCE.leavePage(getFragmentTitle());
        }
    }

    /**
     * Acts only on a change: pausing an already hidden fragment, or showing one that is not
     * resumed, leaves the flag and callbacks alone. Example: onResume with hidden false gives
     * true, so onLazyInit then onSupportVisible run; a later onHiddenChanged(true) gives false and
     * onSupportInvisible runs.
     */
    private void updateVisible(boolean visible) {
        if (visible != supportVisible) {
            supportVisible = visible;
            if (visible) {
                if (!lazyInitDone) {
                    lazyInitDone = true;
                    onLazyInit();
                }
                onSupportVisible();
            } else {
                onSupportInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden stays invisible until onHiddenChanged shows it.
        updateVisible(!isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment that is not resumed does not count as visible; its next onResume
        // picks it up.
        updateVisible(!hidden && isResumed());
    }
}
