package stubs;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import bf.cloud.android.modules.bfp2p.BfP2pCenter;

/**
 * Stands in for the native P2P engine behind BfP2pCenter's native methods. Tasks can be made once
 * the engine is started up; a task's stream serves the bytes of the task's source URL, at any
 * path, on 127.0.0.1 at the stream port.
 */
@Implements(BfP2pCenter.class)
public class ShadowBfP2pCenter {
    private static volatile boolean sStarted = false;
    private static final AtomicInteger sNextTask = new AtomicInteger();
    private static final Map<Integer, String> sSources = new ConcurrentHashMap<>();
    private static final Map<Integer, HttpServer> sStreams = new ConcurrentHashMap<>();
    /** "vod <source>" or "live <source>" for each task made, in order. */
    public static final List<String> TASKS = new CopyOnWriteArrayList<>();

    @Implementation
    protected static int startUp(String dataPath, String cachePath, int logLevel) {
        sStarted = true;
        return 0;
    }

    @Implementation
    protected static void shutdown() {
        sStarted = false;
    }

    @Implementation
    protected int vodTaskCreate(String url, int taskType, long cacheSize, int cacheType, int headerLen) {
        return create("vod", url);
    }

    @Implementation
    protected int liveTaskCreate(String url, int cacheSize, int cacheType) {
        return create("live", url);
    }

    private static int create(String kind, String url) {
        if (!sStarted) {
            return -1;
        }
        int task = sNextTask.getAndIncrement();
        sSources.put(task, url);
        TASKS.add(kind + " " + url);
        return task;
    }

    @Implementation
    protected int taskStart(int task) {
        return sSources.containsKey(task) ? 0 : -1;
    }

    @Implementation
    protected int vodStreamStart(int task, int port) {
        return serve(task, port);
    }

    @Implementation
    protected int liveStreamStart(int task, int port) {
        return serve(task, port);
    }

    @Implementation
    protected int vodSetStreamPlayTime(int task, int playTime) {
        return sStreams.containsKey(task) ? 0 : -1;
    }

    @Implementation
    protected int vodStreamStop(int task) {
        return stopStream(task);
    }

    @Implementation
    protected int liveStreamStop(int task) {
        return stopStream(task);
    }

    @Implementation
    protected int taskStop(int task) {
        stopStream(task);
        return sSources.containsKey(task) ? 0 : -1;
    }

    @Implementation
    protected void taskDestory(int task) {
        stopStream(task);
        sSources.remove(task);
    }

    /** The ports of the streams being served. */
    public static Set<Integer> ports() {
        Set<Integer> ports = new HashSet<>();
        for (HttpServer server : sStreams.values()) {
            ports.add(server.getAddress().getPort());
        }
        return ports;
    }

    private static int serve(int task, int port) {
        String source = sSources.get(task);
        if (source == null || sStreams.containsKey(task)) {
            return -1;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ex -> {
                try (InputStream in = new URL(source).openStream()) {
                    byte[] body = in.readAllBytes();
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                } catch (IOException e) {
                    ex.sendResponseHeaders(502, -1);
                }
                ex.close();
            });
            // threads inherit daemon status: the server's dispatcher is made on a daemon thread
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            t.join();
            sStreams.put(task, server);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static int stopStream(int task) {
        HttpServer server = sStreams.remove(task);
        if (server == null) {
            return -1;
        }
        server.stop(0);
        return 0;
    }
}
