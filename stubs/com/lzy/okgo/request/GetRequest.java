package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for OkGo's GET request (com.lzy.okgo.request.GetRequest): runs the GET on a background thread and
 * calls the callback back on the main thread.
 */
public class GetRequest<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        // The tag is kept but nothing here reads it, whereas OkGo uses a request's tag to cancel
        // it.
        this.tag = tag;
        return this;
    }

    public void execute(final Callback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = fetch(callback);
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        });
    }

    private Response<T> fetch(Callback<T> callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(OkGo.resolveUrl(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return Response.success(callback.convertResponse(in));
            }
        } catch (Throwable e) {
            return Response.error(callback.failedBody(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
