// Small stand-in for the app's content service (a Parse backend plus the JSON and image files its
// rows point to), written for this project (no maker's code). It answers the Parse REST query for
// class AppXML by refCode from the files in stubs/contentserver/data (N.json for refCode N) and
// serves those files under /files/, with ${BASE} in JSON files replaced by this server's own URL.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    /** The data folder, relative to the project folder (where tests and the start command run). */
    private static final File DATA = new File("stubs/contentserver/data");

    /** refCode inside the "where" text, which is itself a JSON string: {\"refCode\":201}. */
    private static final Pattern REF_CODE = Pattern.compile("refCode\\\\*\"\\s*:\\s*(-?\\d+)");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBase;

    private ContentServer(int port) throws IOException {
        mBase = "http://localhost:" + port;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/parse/classes/AppXML", this::answerQuery);
        mServer.createContext("/files/", this::serveFile);
        mServer.start();
    }

    public static ContentServer start(int port) {
        try {
            return new ContentServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Runs the server until the process is stopped; the optional argument is the port (8765). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Content server at http://localhost:" + port + "/parse/ serving " + DATA.getAbsolutePath());
    }

    private void answerQuery(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Matcher matcher = REF_CODE.matcher(body);
        String results = "";
        if (matcher.find()) {
            String refCode = matcher.group(1);
            File file = new File(DATA, refCode + ".json");
            if (file.isFile()) {
                results = "{\"objectId\":\"ref" + refCode + "\",\"refCode\":" + refCode
                        + ",\"jsonFile\":{\"__type\":\"File\",\"name\":\"" + refCode + ".json\",\"url\":\""
                        + mBase + "/files/" + refCode + ".json\"},\"jsonChangeTag\":\"" + file.lastModified() + "\"}";
            }
        }
        send(exchange, 200, "application/json",
                ("{\"results\":[" + results + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(DATA, name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (name.endsWith(".json")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("${BASE}", mBase)
                    .getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, "application/json", bytes);
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
