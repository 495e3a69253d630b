// Stand-in for the registration server, which can't be had here: serves POST
// /api/wl/simpleRegistration (a multipart form) on this machine, keeping the accounts in memory.
// Start: mvn -q compile exec:java -Dexec.mainClass=server.RegistrationServer [-Dport=8080]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

public final class RegistrationServer {
    private static final String[] REQUIRED = {"email", "fullname", "gender", "password", "card_type", "card_number"};
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("port", 8080);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/wl/simpleRegistration", new RegistrationServer()::register);
        http.start();
        System.out.println("Registration server on http://127.0.0.1:" + http.getAddress().getPort());
    }

    private void register(HttpExchange exchange) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || type.parameter("boundary") == null) {
            reply(exchange, 400, false, "Kirim formulir multipart dengan POST");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        try (MultipartReader form = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), type.parameter("boundary"))) {
            for (MultipartReader.Part part = form.nextPart(); part != null; part = form.nextPart()) {
                Matcher name = NAME.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                String value = part.body().readUtf8();
                if (name.find()) {
                    fields.put(name.group(1), value);
                }
            }
        }
        for (String field : REQUIRED) {
            if (fields.getOrDefault(field, "").trim().isEmpty()) {
                reply(exchange, 422, false, field + " wajib diisi");
                return;
            }
        }
        if (accounts.putIfAbsent(fields.get("email").trim().toLowerCase(Locale.ROOT), fields) != null) {
            reply(exchange, 409, false, "Email sudah terdaftar");
            return;
        }
        reply(exchange, 200, true, "Pendaftaran berhasil, silakan masuk");
    }

    private static void reply(HttpExchange exchange, int code, boolean status, String message) throws IOException {
        byte[] body = ("{\"status\":" + status + ",\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
