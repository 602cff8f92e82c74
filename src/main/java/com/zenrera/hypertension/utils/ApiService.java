/*
 * Declares Retrofit GET and POST requests that send the token in a "token" header and take their
 * URL per call; GET adds a query map, POST a raw body.
 */
package com.zenrera.hypertension.utils;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Call<ResponseBody> get(@Header("token") String token, @Url String url, @QueryMap Map<String, Object> queryParams);

    @POST
    Call<ResponseBody> post(@Header("token") String token, @Url String url, @Body RequestBody body);
}
