// Stand-in for the HomeStore store server and the account (sign-in) service:
// a small HTTPS server on this machine serving the data in stubs/data.
//
// Run (from /work/main):
//   java stubs/StoreServer.java <port> <keystore.p12> <password> [dataDir]
// dataDir defaults to stubs/data. The keystore is PKCS12; key password = store password.
//
// GET /ip                          -> the Host header the client used (address of the store)
// GET /account?mail=<mail>         -> name, profile picture URL, cover picture URL (3 lines)
// GET /pictures/<file>             -> <dataDir>/pictures/<file>
// GET /<segment>/apps/<file>?mail='<mail>'&key='<key>'&app='<app>'
//                                  -> <dataDir>/apps/<file>, 403 unless mail is a known account
// Anything else -> 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves HTTPS GET requests from the data directory: main loads the PKCS12 key store, using one
 * password for both store and key, starts four worker threads and prints the ready line only once
 * serving. handle passes each exchange to route, turns any exception into a 500, logs method, path
 * and status, then closes it. route answers /ip with the Host header, looks the mail parameter up
 * in accounts.csv for /account and for apps files (403 when unknown), serves pictures and apps by
 * plain file name, and gives 404 to anything else.
 */
public class StoreServer {
    static Path data;

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: java stubs/StoreServer.java <port> <keystore.p12> <password> [dataDir]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        char[] pass = args[2].toCharArray();
        data = Path.of(args.length > 3 ? args[3] : "stubs/data");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", StoreServer::handle);
        server.start();
        System.out.println("StoreServer ready on " + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            status = route(ex);
        } catch (Exception e) {
            status = 500;
            try { text(ex, 500, "error\n"); } catch (Exception ignored) { }
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " " + status);
        ex.close();
    }

    static int route(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "localhost:" + ex.getLocalAddress().getPort();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String[] seg = path.split("/", -1); // "/a/b" -> ["", "a", "b"]
        if (!ex.getRequestMethod().equals("GET")) return notFound(ex);

        if (path.equals("/ip")) return text(ex, 200, host);
        if (path.equals("/account")) {
            String[] acc = account(param(query, "mail"));
            if (acc == null) return notFound(ex);
            return text(ex, 200, acc[1] + "\nhttps://" + host + "/pictures/" + acc[2]
                    + "\nhttps://" + host + "/pictures/" + acc[3] + "\n");
        }
        if (seg.length == 3 && seg[1].equals("pictures")) return file(ex, "pictures", seg[2]);
        if (seg.length == 4 && !seg[1].isEmpty() && seg[2].equals("apps")) {
            if (account(param(query, "mail")) == null)
                return send(ex, 403, "text/plain; charset=utf-8", "forbidden\n".getBytes(StandardCharsets.UTF_8));
            return file(ex, "apps", seg[3]);
        }
        return notFound(ex);
    }

    // Value of one query parameter: URL-decoded, surrounding single quotes removed; null if absent.
    static String param(String query, String name) {
        if (query == null) return null;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq < 0 || !kv.substring(0, eq).equals(name)) continue;
            String v;
            try { v = URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8); }
            catch (IllegalArgumentException e) { return null; }
            if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) v = v.substring(1, v.length() - 1);
            return v;
        }
        return null;
    }

    // The accounts.csv line for this mail as {mail, name, profilePic, coverPic}, or null.
    static String[] account(String mail) throws IOException {
        if (mail == null || mail.isEmpty()) return null;
        for (String line : Files.readAllLines(data.resolve("accounts.csv"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(",");
            if (f.length >= 4 && f[0].trim().equalsIgnoreCase(mail.trim())) return f;
        }
        return null;
    }

    static int file(HttpExchange ex, String dir, String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) return notFound(ex);
        Path p = data.resolve(dir).resolve(name);
        if (!Files.isRegularFile(p)) return notFound(ex);
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "text/plain; charset=utf-8";
        return send(ex, 200, type, Files.readAllBytes(p));
    }

    static int text(HttpExchange ex, int status, String body) throws IOException {
        return send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static int notFound(HttpExchange ex) throws IOException {
        return text(ex, 404, "not found\n");
    }

    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        return status;
    }
}
