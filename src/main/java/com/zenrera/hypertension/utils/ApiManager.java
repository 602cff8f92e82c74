/*
 * Sends a GET or POST through one of two Retrofit service instances and reports the result as a
 * string or an error. makeApiCall and makeApiCall2 differ only in which instance they use. Each
 * maps the method name to a Call, enqueues it to run asynchronously, and turns Retrofit's response
 * or failure into one ApiCallback method. A 2xx status passes on the full body text, while a
 * non-2xx status, a body read error or a transport failure all arrive as onFailure.
 */
package com.zenrera.hypertension.utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiManager {

    /**
     * Both services are built once when the class loads and are shared by every call; their base
     * URL and client settings come from RetrofitClient and RetrofitClient2.
     */
    private static final ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
    private static final ApiService apiService2 = RetrofitClient2.getClient().create(ApiService.class);

    public interface ApiCallback {
        void onSuccess(String response);
        void onFailure(Throwable t);
    }

    public static void makeApiCall(String token, String baseUrl, String method,
                                   Map<String, Object> queryParams, RequestBody body,
                                   final ApiCallback callback) {
        Call<ResponseBody> call;

        // Matching ignores case, so "get" also works; GET sends queryParams and ignores body,
        // while POST sends body and ignores queryParams.
        if ("GET".equalsIgnoreCase(method)) {
            call = apiService.get(token, baseUrl, queryParams);
        } else if ("POST".equalsIgnoreCase(method)) {
            call = apiService.post(token, baseUrl, body);
        } else {
            // Any other method fails at once on the caller's thread, before any request is
            // created.
            callback.onFailure(new Exception("Unsupported HTTP method"));
            return;
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body into memory; a successful response with no
                        // body yields an empty string rather than null.
                        String responseBody = response.body() == null ? "" : response.body().string();
                        callback.onSuccess(responseBody);
                    } catch (IOException e) {
                        callback.onFailure(e);
                    }
                } else {
                    // The error body is not read, so the caller only learns the status code, as in
                    // "Request failed with code: 404".
                    callback.onFailure(new Exception("Request failed with code: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }


    public static void makeApiCall2(String token, String baseUrl, String method,
                                   Map<String, Object> queryParams, RequestBody body,
                                   final ApiCallback callback) {
        Call<ResponseBody> call;

        if ("GET".equalsIgnoreCase(method)) {
            call = apiService2.get(token, baseUrl, queryParams);
        } else if ("POST".equalsIgnoreCase(method)) {
            call = apiService2.post(token, baseUrl, body);
        } else {
            callback.onFailure(new Exception("Unsupported HTTP method"));
            return;
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String responseBody = response.body() == null ? "" : response.body().string();
                        callback.onSuccess(responseBody);
                    } catch (IOException e) {
                        callback.onFailure(e);
                    }
                } else {
                    callback.onFailure(new Exception("Request failed with code: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }


}
