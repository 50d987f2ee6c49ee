// Stand-in for the company API server, which can't be had here. Run from the project root:
//   java stubs/server/ApiServer.java [data file, default stubs/server/data.txt]
// It listens on localhost:8080 and serves GET /api/url?companyid= and
// GET /api/login?username=&pass=&deviceid= in the JSON the app's model classes read,
// from the companies and users in the data file.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    private static final Map<String, String[]> companies = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();

    public static void main(String[] args) throws IOException {
        String dataFile = args.length > 0 ? args[0] : "stubs/server/data.txt";
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("company") && f.length == 4) {
                companies.put(f[1], new String[] {f[2], f[3]});
            } else if (f[0].equals("user") && f.length == 3) {
                passwords.put(f[1], f[2]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/api/url", exchange -> {
            String id = query(exchange).getOrDefault("companyid", "");
            String[] company = companies.get(id);
            if (company == null) {
                send(exchange, "{\"message\":" + json("No company with id " + id) + ",\"urlItems\":[]}");
            } else {
                send(exchange, "{\"message\":\"\",\"urlItems\":[{\"webUrl\":" + json(company[0])
                        + ",\"logoUrl\":" + json(company[1]) + "}]}");
            }
        });
        server.createContext("/api/login", exchange -> {
            Map<String, String> q = query(exchange);
            String password = passwords.get(q.getOrDefault("username", ""));
            if (password != null && password.equals(q.get("pass"))) {
                System.out.println("login " + q.get("username") + " from device " + q.get("deviceid"));
                send(exchange, "{\"code\":200,\"token\":" + json(UUID.randomUUID().toString()) + "}");
            } else {
                send(exchange, "{\"code\":401}");
            }
        });
        server.start();
        System.out.println("API stand-in on http://localhost:8080 with " + companies.size()
                + " companies and " + passwords.size() + " users");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
