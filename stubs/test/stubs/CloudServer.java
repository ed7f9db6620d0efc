package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the video cloud's query and media servers. Videos are the files of FOLDER laid
 * out as uid/fid/definition.ext. query.vendor.example:18004/query?uid=…&fid=… answers
 * {"streams":[{"definition":…,"url":…},…]} with the video's files from smallest to largest (404
 * when it has none); media.vendor.example:18002/uid/fid/file serves a file.
 */
public final class CloudServer {
    public static final int QUERY_PORT = 18004;
    public static final int MEDIA_PORT = 18002;
    public static final File FOLDER = new File("stubs/media");

    public static synchronized void start() {
        // one server per JVM, whichever test class loader starts it
        if (System.getProperty(CloudServer.class.getName()) != null) {
            return;
        }
        try {
            HttpServer query = bind(QUERY_PORT);
            query.createContext("/query", CloudServer::query);
            HttpServer media = bind(MEDIA_PORT);
            media.createContext("/", CloudServer::media);
            // threads inherit daemon status: the dispatchers are made on a daemon thread
            Thread t = new Thread(() -> {
                query.start();
                media.start();
            });
            t.setDaemon(true);
            t.start();
            t.join();
            System.setProperty(CloudServer.class.getName(), "started");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds 127.0.0.1 at port, waiting up to 30 s while another process still holds it. */
    static HttpServer bind(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static void query(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String uid = params.get("uid"), fid = params.get("fid");
        File[] files = uid == null || fid == null ? null : new File(new File(FOLDER, uid), fid).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            send(ex, 404, "{\"errcode\":404}");
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::length));
        StringBuilder json = new StringBuilder("{\"streams\":[");
        for (File f : files) {
            String name = f.getName();
            String definition = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            String url;
            try {
                url = new URI("http", null, "media.vendor.example", MEDIA_PORT, "/" + uid + "/" + fid + "/" + name, null, null).toASCIIString();
            } catch (Exception e) {
                throw new IOException(e);
            }
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"definition\":\"").append(definition.replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"url\":\"").append(url).append("\"}");
        }
        send(ex, 200, json.append("]}").toString());
    }

    private static void media(HttpExchange ex) throws IOException {
        File file = new File(FOLDER, ex.getRequestURI().getPath());
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
