/*
 * Keeps a registry of tags, each with a fragment class, container id, arguments and action, and
 * creates a tag's fragment only the first time it is shown. showFragment builds one transaction
 * that hides every other registered fragment found in the manager, adds or shows the chosen one,
 * commits at once, then records the current tag and runs its action. Fragments are found by tag in
 * the FragmentManager rather than held here, so one the manager restored is reused instead of
 * created again.
 */
package com.galbelix.commonbase.base;

import android.os.Bundle;
import androidx.annotation.AnimRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import io.reactivex.functions.Action;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts fragments by tag in one container and shows one of them at a time: a fragment is added
 * once (created from its class with the given arguments), showing a tag hides the others, and the
 * action given with a tag runs each time that tag is shown.
 */
public class FragmentSwitcher2 {
    private final FragmentManager fragmentManager;
    /**
     * Insertion-ordered, so fragments() lists in the order tags were registered.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final Map<String, int[]> transitions = new HashMap<>();
    private String currentTag;

    private static class Entry {
        Class<? extends Fragment> cls;
        int containerId;
        Bundle args;
        Action action;
    }

    public FragmentSwitcher2(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void addFragment(String tag, Class<? extends Fragment> cls, int containerId, Bundle args, Action action) {
        // A tag already registered keeps its first class, container, arguments and action; a later
        // call with new values is ignored.
        if (tag == null || cls == null || entries.containsKey(tag)) {
            return;
        }
        Entry entry = new Entry();
        entry.cls = cls;
        entry.containerId = containerId;
        entry.args = args;
        entry.action = action;
        entries.put(tag, entry);
    }

    public void add(String tag, Class<? extends Fragment> cls, int containerId, Bundle args, Action action) {
        addFragment(tag, cls, containerId, args, action);
    }

    public void showFragment(String tag, Class<? extends Fragment> cls, int containerId, Bundle args, Action action) {
        addFragment(tag, cls, containerId, args, action);
        showFragment(tag, false);
    }

    /**
     * Animations for the next time this tag is shown (enter, exit, pop enter, pop exit; -1 for none).
     */
    public void setTransition(String tag, boolean anim, @AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        transitions.put(tag, new int[]{enter, exit, popEnter, popExit});
    }

    public void showFragment(String tag, boolean anim) {
        Entry entry = entries.get(tag);
        if (entry == null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removed on use, so a transition set for a tag applies to its next show only.
        int[] transition = transitions.remove(tag);
        if (transition != null) {
            // Each -1 is raised to 0, which the transaction takes as no animation for that
            // direction.
            ft.setCustomAnimations(Math.max(transition[0], 0), Math.max(transition[1], 0), Math.max(transition[2], 0), Math.max(transition[3], 0));
        }
        for (String other : entries.keySet()) {
            Fragment fragment = fragmentManager.findFragmentByTag(other);
            if (fragment != null && !other.equals(tag)) {
                ft.hide(fragment);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // Created through the manager's FragmentFactory from the class name and given the
            // stored arguments before being added under its tag.
            fragment = fragmentManager.getFragmentFactory().instantiate(entry.cls.getClassLoader(), entry.cls.getName());
            fragment.setArguments(entry.args);
            ft.add(entry.containerId, fragment, tag);
        } else {
            ft.show(fragment);
        }
        // Commits synchronously, even after state is saved, so findFragmentByTag sees the new
        // fragment at once and currentTag matches the manager.
        ft.commitNowAllowingStateLoss();
        currentTag = tag;
        // Runs on every show of the tag, after the commit; a failing action is printed and does
        // not undo the switch.
        if (entry.action != null) {
            try {
                entry.action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void switchFragment(String tag, boolean anim) {
        showFragment(tag, anim);
    }

    public void select(String tag, boolean anim) {
        showFragment(tag, anim);
    }

    public Fragment getCurrentFragment() {
        // Null until some tag has been shown; looked up on each call, so it is null if the manager
        // no longer holds that fragment.
        return currentTag == null ? null : fragmentManager.findFragmentByTag(currentTag);
    }

    public Fragment currentFragment() {
        return getCurrentFragment();
    }

    /**
     * The fragments created so far, in the order their tags were added.
     */
    public List<Fragment> fragments() {
        List<Fragment> list = new ArrayList<>();
        for (String tag : entries.keySet()) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                list.add(fragment);
            }
        }
        return list;
    }
}
