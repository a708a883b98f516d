// Stand-in for an outside server: the app's update server, serving deployedVersion.json and the
// APK read-only from a local folder. Used by runs and tests on 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UpdateServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path folder;

    private UpdateServer(int port, Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Serves folder/&lt;request path&gt;, e.g. GET /download/deployedVersion.json reads folder/download/deployedVersion.json. */
    public static UpdateServer start(int port, Path folder) throws IOException {
        UpdateServer s = new UpdateServer(port, folder);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Path file = folder.resolve(ex.getRequestURI().getPath().substring(1)); // already percent-decoded
            if (!Files.isRegularFile(file)) {
                Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = file.getFileName().toString().endsWith(".json") ? "application/json" : "application/octet-stream";
            Http.send(ex, 200, type, Files.readAllBytes(file));
        }
    }
}
