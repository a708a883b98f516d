// Stand-in for an outside server: the static-map image renderer. Every request gets the same
// plain PNG, drawn once at start. Used by runs and tests on 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Ignores the request's path, query and method: every call gets the same 300 by 200 flat-coloured
 * PNG, whereas a real static-map service renders the area, size and zoom it is asked for.
 */
public final class MapImage {

    private final HttpServer server;
    private final byte[] png;

    private MapImage(int port) throws IOException {
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xCC, 0xE0, 0xC8)); // plain map-like green
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ImageIO.write(image, "png", buffer);
        png = buffer.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static MapImage start(int port) throws IOException {
        MapImage m = new MapImage(port);
        m.server.start();
        return m;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Http.send(ex, 200, "image/png", png);
        }
    }
}
