package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the stat server at stat.vendor.example:18003. It takes GET reports on the pages
 * xplay.php, xplayfeel.php, xliveplay.php and xliveplayfeel.php (404 for any other) and records
 * each one's path and query, a line each, in LOG (emptied when the server starts), so every test
 * class loader sees the same record.
 */
public final class StatServer {
    public static final int PORT = 18003;
    public static final File LOG = new File("target/statserver.log");
    private static final List<String> PAGES = List.of("/xplay.php", "/xplayfeel.php", "/xliveplay.php", "/xliveplayfeel.php");

    public static synchronized void start() {
        // one server per JVM, whichever test class loader starts it
        if (System.getProperty(StatServer.class.getName()) != null) {
            return;
        }
        try {
            HttpServer http = CloudServer.bind(PORT);
            http.createContext("/", StatServer::report);
            LOG.getParentFile().mkdirs();
            Files.write(LOG.toPath(), new byte[0]);
            // threads inherit daemon status: the dispatcher is made on a daemon thread
            Thread t = new Thread(http::start);
            t.setDaemon(true);
            t.start();
            t.join();
            System.setProperty(StatServer.class.getName(), "started");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reports received so far, in order. */
    public static List<String> received() {
        try {
            return Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private static synchronized void report(HttpExchange ex) throws IOException {
        boolean page = PAGES.contains(ex.getRequestURI().getPath());
        if (page) {
            Files.write(LOG.toPath(), (ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery() + "\n")
                    .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        }
        ex.sendResponseHeaders(page ? 200 : 404, -1);
        ex.close();
    }
}
