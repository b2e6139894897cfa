/*
 * Describes one pager page by title, fragment class and arguments, and builds a new fragment
 * instance from them on every createFragment call.
 */
package com.galbelix.commonbase.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class PagerItem {
  private String title;
  private Class<? extends Fragment> fragmentClass;
  private Bundle arguments;

  public PagerItem(String title, Class<? extends Fragment> fragment, Bundle arguments) {
    this.title = title;
    this.fragmentClass = fragment;
    this.arguments = arguments;
  }

  public static PagerItem create(String title, Class<? extends Fragment> fragment, Bundle arguments) {
    return new PagerItem(title, fragment, arguments);
  }

  public CharSequence getTitle() {
    return title;
  }

  public Fragment createFragment(Context context) {
    // Instantiates by class name through reflection, so the class needs a public no-argument
    // constructor.
    return Fragment.instantiate(context, fragmentClass.getName(), arguments);
  }

  public Bundle getArguments() {
    return arguments;
  }
}
