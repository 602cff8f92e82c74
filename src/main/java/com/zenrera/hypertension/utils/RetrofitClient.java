/*
 * Builds the one Retrofit instance for the backend on first use and returns that same instance on
 * every later call. Its OkHttp client allows 15 seconds each to connect and to read.
 */
package com.zenrera.hypertension.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The backend's Retrofit instance, built once on GlobalConstants.SERVER_URL. Callbacks run on the
 * main thread, as Retrofit does by default on a device.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * Synchronized so that two threads making the first call at once cannot build two instances.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(GlobalConstants.SERVER_URL)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        // Uses a handler on the main looper, so callbacks may touch views. One
                        // handler serves every callback.
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            // Posts the callback instead of running it, so it always runs later on
                            // the main thread.
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
