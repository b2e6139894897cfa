/*
 * Contract for a source that emits a feed page paired with an integer as an Observable, optionally
 * for a given load type, and reports a cache time.
 */
package com.galbelix.feedlist.info_stream_architecutre.a;

import androidx.core.util.Pair;

import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract;

import io.reactivex.Observable;

public interface PageLoader {

  Observable<Pair<Integer, FeedPage>> loadPage(boolean isInitRefresh);

  Observable<Pair<Integer, FeedPage>> loadPage(boolean isInitRefresh, InfoStreamContract.LoadType loadType);

  long getCacheTime();

}
