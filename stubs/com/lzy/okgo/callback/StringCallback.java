package com.lzy.okgo.callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for OkGo's StringCallback (com.lzy.okgo.callback): the response body as UTF-8 text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String convertResponse(InputStream body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = body.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Always UTF-8 here; OkGo follows the response's Content-Type charset.
        return out.toString("UTF-8");
    }
}
