/*
 * Contract for building a RecyclerView.ViewHolder for a given parent; implemented by
 * PrefetchViewHolderFactory.
 */
package com.galbelix.feedlist.common_recycler_layout.adatper_delegate;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderCreator {

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);
}
