package updatehost;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Replacement for the update host, which can't be had here: a small HTTPS server on this machine
 * that serves the files of one folder under /app-updates/android/ with their Content-Length, and
 * 404 for anything else. Its key is the JVM's (javax.net.ssl.keyStore). By hand, after a build:
 * java -Djavax.net.ssl.keyStore=target/update-host.p12 -Djavax.net.ssl.keyStorePassword=changeit
 * -cp target/classes updatehost.UpdateServer FOLDER [PORT]
 */
public final class UpdateServer {
    private static final String PREFIX = "/app-updates/android/";

    public static HttpsServer start(File folder, int port) throws IOException, NoSuchAlgorithmException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            File file = new File(folder, name);
            if (name.isEmpty() || name.contains("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 443);
    }
}
