/*
 * Stand-in for Aliyun OSS, the object store the app's OSS SDK reads mini-program packages and
 * images from. It serves the object <root>/<bucket>/<key> for a GET of /<bucket>/<key> on
 * 127.0.0.1: the path style the SDK uses for an IP endpoint, both for its own requests and for
 * the presigned URLs it makes. Query parameters (signature, expiry, x-oss-process) are ignored:
 * signatures are not checked and images come back unprocessed. A missing object is a 404.
 * Run alone: java stubs.OssServer [port [root]] (defaults 18081 and target/oss).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public final class OssServer {

    private final HttpServer server;
    private final File root;

    private OssServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    public static OssServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        OssServer oss = new OssServer(server, root);
        server.createContext("/", oss::handle);
        server.start();
        return oss;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            File object = new File(root, exchange.getRequestURI().getPath());
            boolean inRoot = object.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
            // A HEAD request, which OSS answers with the object's headers, gets this NoSuchKey 404
            // here, as does any other non-GET and any path that resolves outside root. Range
            // headers are ignored, so a ranged GET gets the whole object with 200 where OSS would
            // answer 206.
            if (!"GET".equals(exchange.getRequestMethod()) || !inRoot || !object.isFile()) {
                byte[] body = "<Error><Code>NoSuchKey</Code></Error>".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/xml");
                exchange.sendResponseHeaders(404, body.length);
                exchange.getResponseBody().write(body);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(object.getName());
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, object.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(object.toPath(), out);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        File root = new File(args.length > 1 ? args[1] : "target/oss");
        start(port, root);
        System.out.println("OSS stand-in on http://127.0.0.1:" + port + " serving " + root.getAbsolutePath());
    }
}
