package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import java.io.IOException;
import java.net.ConnectException;

/**
 * Stand-in for the OkGo HTTP client (com.lzy.okgo, not served by Maven Central): only the members the app calls.
 * Every download of the app passes through here. The content server the app names, http://203.0.113.10, cannot be
 * had: its requests go to the address in the system property {@code content.server} (e.g. http://127.0.0.1:8080,
 * the stand-in server contentserver.ContentServer); while that property is unset they fail like an unreachable host.
 * This machine reaches no other server: a request for any other address fails the same way.
 */
public final class OkGo {

    /** The one setting for the content server's address. */
    public static final String CONTENT_SERVER_PROPERTY = "content.server";
    /** The content server's address as the app's URLs name it. */
    public static final String CONTENT_SERVER_HOST = "http://203.0.113.10";

    private OkGo() {
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** The address a request for {@code url} really goes to. */
    public static String resolveUrl(String url) throws IOException {
        if (url == null || !url.startsWith(CONTENT_SERVER_HOST + "/")) {
            throw new ConnectException("unreachable: only the content server is reached here");
        }
        String server = System.getProperty(CONTENT_SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            throw new ConnectException("content server unreachable: " + CONTENT_SERVER_PROPERTY + " is not set");
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(CONTENT_SERVER_HOST.length());
    }
}
