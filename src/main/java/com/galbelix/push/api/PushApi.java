/*
 * Declares the push-registration endpoint as a Retrofit service, built through the shared service
 * factory with ApiConfig.
 */
package com.galbelix.push.api;

import com.galbelix.commonbase.net.ApiConfig;
import com.galbelix.commonbase.net.RetrofitServiceFactory;
import com.galbelix.commonbase.model.ModelBase;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PushApi {
  static PushApi create() {
    return RetrofitServiceFactory.getService(PushApi.class, ApiConfig.class);
  }

  /**
   * Posts regId as a form-encoded field; the reply is a ModelBase wrapping a String.
   */
  @FormUrlEncoded
  @POST("/api/push/register")
  Observable<ModelBase<String>> registerPush(@Field("regId") String regId);
}
