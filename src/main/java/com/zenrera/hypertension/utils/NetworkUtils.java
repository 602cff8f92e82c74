package com.zenrera.hypertension.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the backend (GlobalConstants.SERVER_URL + "ip") for the device's public IP address, which
 * it answers as plain text.
 */
public class NetworkUtils {

    public interface IPCallback {
        void onSuccess(String ip);
        void onFailure(String error);
    }

    /**
     * Blocks until the reply arrives, so callers run it on a worker thread. Exactly one callback
     * fires, on the calling thread.
     */
    public static void getPublicIP(IPCallback callback) {
        String ip = null;
        String error = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(GlobalConstants.SERVER_URL + "ip").openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    reader.close();
                }
                ip = builder.toString().trim();
            } else {
                error = "HTTP " + code;
            }
        } catch (IOException e) {
            error = String.valueOf(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (ip != null) {
            callback.onSuccess(ip);
        } else {
            callback.onFailure(error);
        }
    }
}
