// Stand-in for the update server, which cannot be had here: serves the newest published version code, as plain
// text, at http://localhost:PORT/version on this machine (the address that strings.xml updateUrl gives).
// Start: java stubs/updateserver/UpdateServer.java [version] [port]   (defaults: 107, 8642)
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

    public static HttpServer start(int port, final int version) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version", exchange -> {
            byte[] body = String.valueOf(version).getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int version = args.length > 0 ? Integer.parseInt(args[0]) : 107;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
        start(port, version);
        System.out.println("Update stand-in serving version " + version + " at http://localhost:" + port + "/version");
    }
}
