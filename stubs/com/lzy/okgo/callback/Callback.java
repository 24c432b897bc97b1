package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for OkGo's request callback (com.lzy.okgo.callback): turns the response body into T on the request's
 * thread, then gets onSuccess or onError on the main thread.
 */
public abstract class Callback<T> {

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    /** Reads the response body into the result (on the background thread). */
    public abstract T convertResponse(InputStream body) throws IOException;

    /** What an error response carries as its body: what a failed conversion left behind, if anything. */
    public T failedBody() {
        return null;
    }
}
