/*
 * Declares Retrofit calls for fetching the deployed version JSON and for downloading a file.
 */
package com.solnetor.histopack.utils.AppUpdate;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Interface of webservice API
 */

public interface AppUpdateApi{

    @GET("download/deployedVersion.json")
    public Call<AppVersionInfo> getAppVersionInfo();

    @Streaming
    @GET
    public Call<ResponseBody> downloadDeployedApp(@Url String url);
}
