// Stand-in for the platform's login server, which can't be had here (see README).
// Runs alone with: java stubs/loginserver/LoginServer.java [port]
package loginserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoginServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String uid = form.getOrDefault("useruid", "");
            String token = form.getOrDefault("usertoken", "");
            int status = 200;
            String reply;
            if (uid.isEmpty() || token.isEmpty()) {
                status = 400;
                reply = "useruid and usertoken are required";
            } else {
                reply = "{\"uid\":\"pf_" + uid + "\",\"token\":\"" + Integer.toHexString((uid + ":" + token).hashCode())
                        + "\",\"cch_data\":\"{\\\"user_id\\\":\\\"ld_" + uid + "\\\"}\"}";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }
}
