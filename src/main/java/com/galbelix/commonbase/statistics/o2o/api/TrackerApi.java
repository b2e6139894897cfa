/*
 * Retrofit interface for the tracker endpoint: eventTrack sends a map as GET query parameters to
 * "tracker", and create obtains the service with O2oParams supplying its settings.
 */
package com.galbelix.commonbase.statistics.o2o.api;

import com.galbelix.commonbase.net.RetrofitServiceFactory;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface TrackerApi {

    @GET("tracker")
    Observable<String> eventTrack(@QueryMap Map<String, String> map);

    static TrackerApi create() {
        return RetrofitServiceFactory.getService(TrackerApi.class, O2oParams.class);
    }
}
