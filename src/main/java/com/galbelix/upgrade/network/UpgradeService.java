package com.galbelix.upgrade.network;

import com.galbelix.commonbase.model.ModelBase;
import com.galbelix.commonbase.net.ApiConfig;
import com.galbelix.commonbase.net.RetrofitServiceFactory;
import com.galbelix.upgrade.model.UpdateModel;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The upgrade check of the app's server and plain file downloads (the update package, the
 * internal build server's files) from any address.
 */
public interface UpgradeService {
  static UpgradeService getInstance() {
    return RetrofitServiceFactory.getService(UpgradeService.class, ApiConfig.class);
  }

  @GET("/api/v1/upgrade/check")
  Observable<ModelBase<UpdateModel>> checkUpgrade(@Query("versionCode") int versionCode);

  @Streaming
  @GET
  Observable<ResponseBody> downloadFileWithDynamicUrl(@Url String url);
}
