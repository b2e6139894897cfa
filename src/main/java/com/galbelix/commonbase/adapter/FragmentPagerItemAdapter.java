/*
 * Adapts a list of PagerItems to a ViewPager, built through the nested Builder. Fragments come
 * from each PagerItem. Item ids are title hashes, so fragment reuse follows titles rather than
 * positions. The adapter keeps the titles in effect at the last data change, which lets
 * getItemPosition tell a moved page from a removed one through each fragment's FRAGMENT_ID
 * argument. setPrimaryItem records the visible fragment and position, and instantiateItem keeps a
 * per-position fragment list current and notifies an optional listener.
 */
package com.galbelix.commonbase.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentPagerItemAdapter extends FragmentPagerAdapter {
  private Fragment currentFragment;
  private int currentPosition;
  private List<PagerItem> items;
  /**
   * Page titles in order as of the constructor or the last notifyDataSetChanged; they serve as the
   * old positions in getItemPosition.
   */
  private List<String> lastPageIdList = new ArrayList<>();
  /**
   * Filled eagerly, one fragment per initial page, then overwritten by instantiateItem with the
   * fragment actually attached; its size never changes after construction.
   */
  private List<Fragment> fragmentList = new ArrayList<>();
  private Context context;
  private FragmentPagerItemAdapter.OnInstantiateFragmentListener listener;
  public static final String FRAGMENT_ID = "adapter_fragment_id";

  private FragmentPagerItemAdapter(Context context, FragmentManager fm, List<PagerItem> pages) {
    // Only the primary page's fragment is moved to the resumed state.
    super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    this.context = context;
    // This is the Builder's own list, so setFragmentPageItem also changes the list held by that
    // Builder.
    this.items = pages;
    for (int i = 0; i < pages.size(); i++) {
      lastPageIdList.add(pages.get(i).getTitle().toString());
      fragmentList.add(pages.get(i).createFragment(context));
    }
  }

  public void setFragmentPageItem(List<PagerItem> pages) {
    // Contents are replaced in place, and notifyDataSetChanged then recomputes positions and
    // refreshes lastPageIdList.
    items.clear();
    items.addAll(pages);
    notifyDataSetChanged();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // super reuses a fragment already attached under this item id, or calls getItem to create one.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    if (listener != null) {
      // Called for every instantiation, reused fragments included, with the page's arguments
      // bundle.
      listener.onInstantiateFragment(position, fragment, items.get(position).getArguments());
    }
    // Positions beyond the initial page count are not recorded, so findFragmentByPos returns null
    // for them.
    if (fragmentList.size() > position) {
      fragmentList.set(position, fragment);
    }
    return fragment;
  }

  @Override
  public Fragment getItem(int position) {
    return items.get(position).createFragment(context);
  }

  @Override
  public long getItemId(int position) {
    // Pages with equal titles share an id and so the same fragment tag.
    return items.get(position).getTitle().hashCode();
  }

  @Override
  public int getItemPosition(Object object) {
    // FRAGMENT_ID must hold the page title. With old titles [A, B, C] and new [B, C], fragment "B"
    // has old position 1 and new position 0, so it returns 0. Fragment "A" is not found, so it
    // gets POSITION_NONE and is removed.
    Bundle arguments = ((Fragment) object).getArguments();
    if (arguments != null && arguments.containsKey(FRAGMENT_ID)) {
      String fragmentId = arguments.getString(FRAGMENT_ID);
      int oldPosition = lastPageIdList.indexOf(fragmentId);
      int newPosition = -1;
      for (int i = 0, count = getCount(); i < count; i++) {
        if (Objects.equals(getPageTitle(i), fragmentId)) {
          newPosition = i;
          break;
        }
      }
      if (newPosition != -1 && newPosition == oldPosition) {
        return POSITION_UNCHANGED;
      } else if (newPosition != -1) {
        return newPosition;
      } else {
        return POSITION_NONE;
      }
    } else {
      // Fragments without FRAGMENT_ID are never moved or removed by a data change.
      return POSITION_UNCHANGED;
    }
  }

  @Override
  public void notifyDataSetChanged() {
    // super runs getItemPosition against the old lastPageIdList, so the list must be rebuilt only
    // afterwards.
    super.notifyDataSetChanged();
    lastPageIdList.clear();
    for (int i = 0, count = getCount(); i < count; i++) {
      // The cast holds because PagerItem titles are stored as String.
      lastPageIdList.add((String) getPageTitle(i));
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  public Fragment getCurrentFragment() {
    return currentFragment;
  }

  public int getCurrentPosition() {
    return currentPosition;
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    currentFragment = (Fragment) object;
    currentPosition = position;
    super.setPrimaryItem(container, position, object);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return items.get(position).getTitle();
  }

  public Fragment findFragmentByPos(int position) {
    // Out-of-range positions, negatives included, return null instead of throwing.
    if (position >= 0 && position < fragmentList.size()) {
      return fragmentList.get(position);
    }
    return null;
  }

  public void setOnInstantiateFragmentListener(FragmentPagerItemAdapter.OnInstantiateFragmentListener listener) {
    this.listener = listener;
  }

  /**
   * Collects pages in order; build hands the same list to the adapter.
   */
  public static class Builder {
    private Context context;
    private FragmentManager fragmentManager;
    private List<PagerItem> pages = new ArrayList<>();

    /**
     * Constructs a new instance of FragmentPagerItemAdapter.Builder.
     *
     * @param context         the context used for instantiating the fragments
     * @param fragmentManager the FragmentManager using for the FragmentPagerItemAdapter
     */
    public Builder(Context context, FragmentManager fragmentManager) {
      this.context = context;
      this.fragmentManager = fragmentManager;
    }

    public FragmentPagerItemAdapter.Builder addPage(PagerItem item) {
      pages.add(item);
      return this;
    }

    public FragmentPagerItemAdapter.Builder addPage(String title, Class<? extends Fragment> clazz, Bundle args) {
      return addPage(PagerItem.create(title, clazz, args));
    }

    /**
     * return page count
     */
    public int getPageCount() {
      return pages.size();
    }

    /**
     * return a new instance of FragmentPagerItemAdapter
     */
    public FragmentPagerItemAdapter build() {
      return new FragmentPagerItemAdapter(context, fragmentManager, pages);
    }
  }

  public interface OnInstantiateFragmentListener {

    void onInstantiateFragment(int position, Fragment fragment, Bundle extras);

  }
}
