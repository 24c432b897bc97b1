package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's content server (http://203.0.113.10, which cannot be had): a static file server on
 * 127.0.0.1 over a folder of pack files laid out as the download URLs ask (stubs/contentserver/packs, made by
 * generate_packs.py). GET of a file gives its bytes; anything else is 404. OkGo sends the app's requests for
 * http://203.0.113.10/... here when the system property content.server holds {@link #address()}.
 */
public final class ContentServer {

    private final HttpServer server;
    private final File root;

    private ContentServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Serves the folder root on a free port of 127.0.0.1. */
    public static ContentServer start(File root) throws IOException {
        ContentServer contentServer = new ContentServer(root);
        contentServer.server.start();
        return contentServer;
    }

    /** The server's address, e.g. http://127.0.0.1:41234. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean inside = file.getPath().startsWith(root.getPath() + File.separator);
            if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
