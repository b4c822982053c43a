/*
 * Stand-in for the app's three backend addresses (not served here), as one small HTTPS server on
 * 127.0.0.1:443. Runs and tests point the names at this machine with the JVM's hosts file
 * (-Djdk.net.hosts.file) and trust its key with -Djavax.net.ssl.trustStore; the key store is
 * javax.net.ssl.keyStore (password javax.net.ssl.keyStorePassword), else the trust store itself
 * (password javax.net.ssl.trustStorePassword).
 * - functions.example POST /app/register/, JSON user, number, secret, token: keeps the user's
 * secret and token and adds the number hash; 200, or 400 when a field is missing or empty.
 * - token-api.example POST /missedcallapp/token/, JSON user, secret, token: 200 and keeps the
 * new token for a registered user with its secret, else 403.
 * - billing.example POST /missedcallapp/verifyiap/: stands in for the licence server and always
 * refuses, 403.
 * Registrations live in memory until stop().
 */
package com.bravaria.missedcall.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {

    /** What register keeps for one user. */
    private static class Registration {
        String secret;
        String token;
        final Set<String> numbers = new HashSet<>();
    }

    private static final Map<String, Registration> registrations = new ConcurrentHashMap<>();

    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String path = System.getProperty("javax.net.ssl.keyStore");
        String password = System.getProperty("javax.net.ssl.keyStorePassword");
        if (path == null) {
            path = System.getProperty("javax.net.ssl.trustStore");
            password = System.getProperty("javax.net.ssl.trustStorePassword");
        }
        if (path == null) {
            throw new IllegalStateException("no key store: set javax.net.ssl.keyStore or javax.net.ssl.trustStore");
        }
        char[] pass = password == null ? new char[0] : password.toCharArray();
        KeyStore keyStore = KeyStore.getInstance(new File(path), pass);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer created = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        created.setHttpsConfigurator(new HttpsConfigurator(ssl));
        created.createContext("/app/register/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                register(exchange);
            }
        });
        created.createContext("/missedcallapp/token/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                token(exchange);
            }
        });
        created.createContext("/missedcallapp/verifyiap/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                verifyIap(exchange);
            }
        });
        created.start();
        server = created;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        registrations.clear();
    }

    /** The token kept for a registered user, or null. */
    public static String tokenOf(String user) {
        Registration registration = registrations.get(user);
        return registration == null ? null : registration.token;
    }

    /** Whether register has kept this number hash for the user. */
    public static boolean hasNumber(String user, String numberHash) {
        Registration registration = registrations.get(user);
        return registration != null && registration.numbers.contains(numberHash);
    }

    /** Runs the server until the process is ended. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on 127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static void register(HttpExchange exchange) throws IOException {
        Map<String, String> body = request(exchange, "functions.example");
        if (body == null) {
            return;
        }
        String user = body.get("user");
        String number = body.get("number");
        String secret = body.get("secret");
        String token = body.get("token");
        if (empty(user) || empty(number) || empty(secret) || empty(token)) {
            respond(exchange, 400, "{\"error\":\"missing field\"}");
            return;
        }
        Registration registration = registrations.computeIfAbsent(user, u -> new Registration());
        synchronized (registration) {
            registration.secret = secret;
            registration.token = token;
            registration.numbers.add(number);
        }
        respond(exchange, 200, "{\"result\":\"registered\"}");
    }

    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> body = request(exchange, "token-api.example");
        if (body == null) {
            return;
        }
        Registration registration = empty(body.get("user")) ? null : registrations.get(body.get("user"));
        if (registration == null || empty(body.get("token"))) {
            respond(exchange, 403, "{\"error\":\"forbidden\"}");
            return;
        }
        synchronized (registration) {
            if (!registration.secret.equals(body.get("secret"))) {
                respond(exchange, 403, "{\"error\":\"forbidden\"}");
                return;
            }
            registration.token = body.get("token");
        }
        respond(exchange, 200, "{\"result\":\"token saved\"}");
    }

    private static void verifyIap(HttpExchange exchange) throws IOException {
        if (request(exchange, "billing.example") == null) {
            return;
        }
        respond(exchange, 403, "{\"error\":\"not licensed\"}");
    }

    // reads a POST's JSON body; answers 404 or 405 itself and gives null for a wrong host or method
    private static Map<String, String> request(HttpExchange exchange, String host) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String given = exchange.getRequestHeaders().getFirst("Host");
        if (given != null && given.indexOf(':') >= 0) {
            given = given.substring(0, given.indexOf(':'));
        }
        if (!host.equalsIgnoreCase(given)) {
            respond(exchange, 404, "{\"error\":\"not found\"}");
            return null;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "{\"error\":\"method not allowed\"}");
            return null;
        }
        return parseFlatJson(new String(raw, StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Reads one flat JSON object, as the app sends: string values are unescaped, other values kept
     * as written, null left out. Anything else gives an empty map, so its fields count as missing.
     */
    static Map<String, String> parseFlatJson(String text) {
        Map<String, String> fields = new HashMap<>();
        int[] at = {0};
        try {
            skipSpace(text, at);
            expect(text, at, '{');
            skipSpace(text, at);
            if (text.charAt(at[0]) == '}') {
                return fields;
            }
            while (true) {
                skipSpace(text, at);
                String key = readString(text, at);
                skipSpace(text, at);
                expect(text, at, ':');
                skipSpace(text, at);
                String value;
                if (text.charAt(at[0]) == '"') {
                    value = readString(text, at);
                } else {
                    int start = at[0];
                    while (",} \t\r\n".indexOf(text.charAt(at[0])) < 0) {
                        at[0]++;
                    }
                    value = text.substring(start, at[0]);
                    if (value.equals("null")) {
                        value = null;
                    }
                }
                if (value != null) {
                    fields.put(key, value);
                }
                skipSpace(text, at);
                char next = text.charAt(at[0]++);
                if (next == '}') {
                    return fields;
                }
                if (next != ',') {
                    return new HashMap<>();
                }
            }
        } catch (RuntimeException e) {
            return new HashMap<>();
        }
    }

    private static void skipSpace(String text, int[] at) {
        while (at[0] < text.length() && Character.isWhitespace(text.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static void expect(String text, int[] at, char c) {
        if (text.charAt(at[0]++) != c) {
            throw new IllegalArgumentException("expected " + c);
        }
    }

    private static String readString(String text, int[] at) {
        expect(text, at, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = text.charAt(at[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = text.charAt(at[0]++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(text.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                    break;
                default: sb.append(e);
            }
        }
    }
}
