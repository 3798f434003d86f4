// Stand-in for the panel and the sports hub, which cannot be had here: `java stubs/PanelStub.java PORT [DIR]`.
// It answers on 127.0.0.1 from the data files in DIR (default stubs/), writing "$BASE/" in them as its own
// address: launcher.json for api.php?action=launcher (status error for an empty device_id), plans.json for
// action=plans, sports.json as the hub feed and banner.png as the placeholder banner. generate_pix is a billing
// stand-in: for a listed plan it answers a code made from the plan and the device, and never reports a payment.
// Each request is printed, one line each.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PanelStub {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs");
        String base = "http://127.0.0.1:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                if (path.equals("/banner.png")) {
                    reply(exchange, "image/png", Files.readAllBytes(dir.resolve("banner.png")));
                } else if (path.equals("/sports.json")) {
                    json(exchange, data(dir, "sports.json", base));
                } else if (path.equals("/api.php") && "launcher".equals(query.get("action"))) {
                    String device = query.getOrDefault("device_id", "");
                    json(exchange, device.isEmpty() ? "{\"status\":\"error\"}" : data(dir, "launcher.json", base));
                } else if (path.equals("/api.php") && "plans".equals(query.get("action"))) {
                    json(exchange, data(dir, "plans.json", base));
                } else if (path.equals("/api.php") && "generate_pix".equals(query.get("action"))) {
                    Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String plan = body.getOrDefault("plan_id", "");
                    boolean listed = Pattern.compile("\"id\"\\s*:\\s*\"?" + Pattern.quote(plan) + "\"?\\s*[,}]")
                        .matcher(data(dir, "plans.json", base)).find();
                    json(exchange, listed && !plan.isEmpty()
                        ? "{\"status\":\"success\",\"pix_code\":\"PIX-PLANO-" + plan + "-" + body.getOrDefault("device_id", "") + "\"}"
                        : "{\"status\":\"error\",\"message\":\"Plano não encontrado\"}");
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            }
        });
        server.start();
        System.out.println("PanelStub ready on " + base);
    }

    private static String data(Path dir, String name, String base) throws IOException {
        return Files.readString(dir.resolve(name)).replace("$BASE/", base);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        reply(exchange, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }
}
