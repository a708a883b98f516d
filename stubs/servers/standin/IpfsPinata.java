// Stand-in for an outside server: Pinata's upload API (POST pinning/pinFileToIPFS) and an IPFS
// gateway (GET ipfs/<hash>) on one port. Used by runs and tests on 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps pinned uploads in memory only for the life of the server and serves them back under the
 * hash it issued. Unlike Pinata, which rejects uploads without an API key or JWT, it checks no
 * credentials.
 */
public final class IpfsPinata {

    private static final class Stored {
        final byte[] bytes;
        final String contentType;

        Stored(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Stored> store = new ConcurrentHashMap<>();

    private IpfsPinata(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static IpfsPinata start(int port) throws IOException {
        IpfsPinata p = new IpfsPinata(port);
        p.server.start();
        return p;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String gatewayUrl() {
        return url() + "ipfs/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/pinning/pinFileToIPFS")) {
                pin(ex);
            } else if (path.startsWith("/ipfs/")) {
                // The gateway side knows only hashes pinned through this same instance, whereas a
                // real IPFS gateway can fetch any content identifier from the network.
                Stored s = store.get(path.substring("/ipfs/".length()));
                if (s == null) {
                    send(ex, 404, "text/plain", "not found");
                } else {
                    Http.send(ex, 200, s.contentType, s.bytes);
                }
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        }
    }

    private void pin(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = contentType == null ? null
                : Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (m == null || !contentType.toLowerCase().startsWith("multipart/form-data") || !m.find()) {
            send(ex, 400, "application/json", "{\"error\":\"expected multipart/form-data with a boundary\"}");
            return;
        }
        String boundary = m.group(1) != null ? m.group(1) : m.group(2);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        Stored file = findFilePart(body, boundary);
        if (file == null) {
            send(ex, 400, "application/json", "{\"error\":\"no part named file\"}");
            return;
        }
        // Pinata returns an IPFS content identifier here; this stub returns the plain hex SHA-256
        // of the bytes instead, so its hashes are not valid IPFS addresses.
        String hash = sha256Hex(file.bytes);
        store.put(hash, file);
        String json = "{\"IpfsHash\":\"" + hash + "\",\"PinSize\":" + file.bytes.length
                + ",\"Timestamp\":\"" + Instant.now() + "\"}";
        send(ex, 200, "application/json", json);
    }

    /** Returns the bytes and content type of the part named "file", or null if there is none. */
    private static Stored findFilePart(byte[] body, String boundary) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return null;
        }
        pos += first.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersStart < 0) {
                return null;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, headerEnd, headersStart - 2);
            if (headersEnd < 0) {
                return null;
            }
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, delimiter, contentStart);
            if (contentEnd < 0) {
                return null;
            }
            String name = null;
            String type = "application/octet-stream";
            String headers = new String(body, headersStart, Math.max(0, headersEnd - headersStart), StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    Matcher n = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"").matcher(value);
                    if (n.find()) {
                        name = n.group(1);
                    }
                } else if (key.equals("content-type")) {
                    type = value;
                }
            }
            if ("file".equals(name)) {
                return new Stored(Arrays.copyOfRange(body, contentStart, contentEnd), type);
            }
            pos = contentEnd + delimiter.length;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The hash a file is stored and served under: hex SHA-256 of its bytes. */
    public static String sha256Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        Http.send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }
}
