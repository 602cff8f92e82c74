package com.zenrera.hypertension.utils;

import retrofit2.Retrofit;

/**
 * Second name for the backend's Retrofit instance (used by ApiManager.makeApiCall2); it shares
 * RetrofitClient's.
 */
public class RetrofitClient2 {

    public static Retrofit getClient() {
        return RetrofitClient.getClient();
    }
}
