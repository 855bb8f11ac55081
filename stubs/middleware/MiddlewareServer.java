// Stands in for the account "middleware" HTTPS server that the app's tasks call: form POSTs in, JSON out, images at /images/<file>.
// Its certificate (middleware.p12 beside it, for 127.0.0.1 and localhost) is self-signed: clients trust it through sslContext().
package middleware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MiddlewareServer {

    public static final int PORT = 18089;
    static final Path DATA = Path.of("stubs/middleware/middleware-data.txt");
    static final Path KEYSTORE = Path.of("stubs/middleware/middleware.p12");
    static final Map<String, String[]> FIELDS = Map.of(
            "account", new String[] {"numbering", "password", "firstname", "lastname", "mobile", "email", "account_id", "customer_id", "balance", "expiry"},
            "free", new String[] {"number", "password"},
            "voucher", new String[] {"code", "amount", "days", "used"},
            "package", new String[] {"name", "price", "days"},
            "topup", new String[] {"numbering", "amount", "channel", "create_date"},
            "calllog", new String[] {"numbering", "start_date", "a_number", "b_number", "duration", "destination_name", "price"},
            "notification", new String[] {"id", "subject", "detail", "image"});
    static final List<String> PROFILE = List.of("firstname", "lastname", "mobile", "email");

    private final Map<String, List<Map<String, String>>> db = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Middleware on https://127.0.0.1:" + port + "/");
    }

    /** Loads the data file (paths are relative to the project root) and serves it on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        MiddlewareServer m = new MiddlewareServer();
        FIELDS.keySet().forEach(type -> m.db.put(type, new ArrayList<>()));
        for (String line : Files.readAllLines(DATA)) {
            String[] v = line.split("\\|", -1);
            if (FIELDS.containsKey(v[0])) {
                m.record(v[0], Arrays.copyOfRange(v, 1, v.length));
            }
        }
        m.db.get("notification").sort(Comparator.comparing((Map<String, String> r) -> Integer.parseInt(r.get("id"))).reversed());
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", m::handle);
        server.start();
        return server;
    }

    /** TLS context holding the server's key, which it also trusts as a client. */
    public static SSLContext sslContext() throws IOException {
        try {
            java.security.KeyStore keyStore = java.security.KeyStore.getInstance("PKCS12");
            keyStore.load(Files.newInputStream(KEYSTORE), "middleware".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "middleware".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String image = path.startsWith("/images/") ? path.substring(8) : null;
        byte[] body = null;
        if (image != null && find("notification", "image", image) != null) {
            body = png(image);
        } else if (image == null) {
            Object reply = reply(path.substring(1), form(ex), "https://" + ex.getRequestHeaders().getFirst("Host") + "/images/");
            body = reply == null ? null : json(reply).getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", image != null ? "image/png" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private Object reply(String name, Map<String, String> f, String images) {
        String who = f.getOrDefault("numbering", f.getOrDefault("user", f.getOrDefault("username", ""))).replace("+", "");
        Map<String, String> acc = find("account", "numbering", who);
        switch (name) {
            case "has_account":
                return obj("result", db.get("free").isEmpty() ? "N" : "Y");
            case "customer_profile":
                if (acc == null) {
                    return obj("status", "ERROR", "detail", "Numbering not found");
                }
                Map<String, Object> profile = obj("status", "OK");
                for (String k : List.of("firstname", "lastname", "mobile", "email", "account_id", "customer_id")) {
                    profile.put(k, acc.get(k));
                }
                return profile;
            case "update_customer_profile":
                if (acc == null) {
                    return obj("code", "404", "detail", "User not found");
                }
                PROFILE.forEach(k -> acc.put(k, f.getOrDefault(k, "")));
                return obj("code", "200", "detail", "Profile updated");
            case "new_account":
                return newAccount(f);
            case "topup":
                return topup(acc, f);
            case "call_log":
                return obj("detail", all("calllog", who).stream().map(r -> obj("log", r)).toList());
            case "notification":
                List<Object> notes = new ArrayList<>();
                for (Map<String, String> r : db.get("notification")) {
                    Map<String, Object> note = new LinkedHashMap<>(r);
                    note.put("image", images + r.get("image"));
                    notes.add(obj("Notification", note));
                }
                return obj("notification", notes);
            case "balance":
                if (acc == null) {
                    return obj("amount", "0.00", "expire_date", "Numbering not found");
                }
                return obj("amount", acc.get("balance"), "expire_date", acc.get("expiry"),
                        "zero_balance", Double.parseDouble(acc.get("balance")) > 0 ? "N" : "Y",
                        "account_expire", LocalDate.parse(acc.get("expiry")).isBefore(LocalDate.now()) ? "Y" : "N");
            case "package":
                return obj("package", db.get("package"));
            case "topup_history":
                List<Map<String, String>> history = all("topup", who);
                Collections.reverse(history);
                return obj("history", history);
            default:
                return null;
        }
    }

    private Object newAccount(Map<String, String> f) {
        if (db.get("free").isEmpty()) {
            return obj("status", "FAIL", "detail", "No number available");
        }
        Map<String, String> free = db.get("free").remove(0);
        String n = free.get("number");
        Map<String, String> acc = record("account", n, free.get("password"), "", "", "", "", "A" + n, "C" + n, "0.00", LocalDate.now().toString());
        double amount = Double.parseDouble(f.getOrDefault("amount", "0"));
        credit(acc, amount, f.getOrDefault("channel", ""), packageDays(amount));
        Map<String, Object> reply = obj("user", "+" + n, "password", acc.get("password"), "number", n);
        PROFILE.forEach(k -> reply.put(k, acc.get(k)));
        return reply;
    }

    private Object topup(Map<String, String> acc, Map<String, String> f) {
        if (acc == null) {
            return obj("status", "FAIL", "detail", "Numbering not found");
        }
        String channel = f.getOrDefault("channel", "");
        if (channel.equalsIgnoreCase("2C2P")) {
            double amount = Double.parseDouble(f.getOrDefault("amount", "0"));
            return obj("status", "OK", "detail", credit(acc, amount, channel, packageDays(amount)));
        }
        String code = f.getOrDefault("voucher_code", "");
        Map<String, String> voucher = find("voucher", "code", code);
        if (voucher == null) {
            return obj("status", "FAIL", "detail", "Voucher code [" + code + "] is not valid");
        }
        if (!voucher.get("used").isEmpty()) {
            return obj("status", "FAIL", "detail", "Voucher code [" + code + "] has already been used");
        }
        voucher.put("used", acc.get("numbering"));
        return obj("status", "OK", "detail", credit(acc, Double.parseDouble(voucher.get("amount")), channel, Long.parseLong(voucher.get("days"))));
    }

    private String credit(Map<String, String> acc, double amount, String channel, long days) {
        LocalDate expiry = LocalDate.parse(acc.get("expiry"));
        acc.put("balance", money(Double.parseDouble(acc.get("balance")) + amount));
        acc.put("expiry", (expiry.isBefore(LocalDate.now()) ? LocalDate.now() : expiry).plusDays(days).toString());
        record("topup", acc.get("numbering"), money(amount), channel, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return "Top-up " + money(amount) + " baht done. Balance " + acc.get("balance") + " baht, expires " + acc.get("expiry");
    }

    private long packageDays(double amount) {
        return db.get("package").stream().filter(p -> Double.parseDouble(p.get("price")) == amount)
                .mapToLong(p -> Long.parseLong(p.get("days"))).findFirst().orElse(0);
    }

    private Map<String, String> record(String type, String... values) {
        Map<String, String> r = new LinkedHashMap<>();
        String[] keys = FIELDS.get(type);
        for (int i = 0; i < keys.length; i++) {
            r.put(keys[i], values[i]);
        }
        db.get(type).add(r);
        return r;
    }

    private Map<String, String> find(String type, String key, String value) {
        return db.get(type).stream().filter(r -> r.get(key).equals(value)).findFirst().orElse(null);
    }

    private List<Map<String, String>> all(String type, String numbering) {
        return new ArrayList<>(db.get(type).stream().filter(r -> r.get("numbering").equals(numbering)).toList());
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "ISO-8859-1";
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
            String[] kv = pair.split("=", 2);
            f.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
        }
        return f;
    }

    private static String json(Object o) {
        StringJoiner j;
        if (o instanceof Map<?, ?> m) {
            j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
        } else if (o instanceof List<?> l) {
            j = new StringJoiner(",", "[", "]");
            l.forEach(v -> j.add(json(v)));
        } else {
            StringBuilder b = new StringBuilder("\"");
            for (char c : String.valueOf(o).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        return j.toString();
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, name.hashCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
