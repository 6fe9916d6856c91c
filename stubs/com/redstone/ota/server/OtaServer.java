// Replacement for the OTA server: serves <model>-<version>.bin files of a folder.
package com.redstone.ota.server;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.regex.*;

public class OtaServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service/request", exchange -> {
            String prefix = param(exchange, "model") + "-", newest = param(exchange, "version"), update = null;
            for (String name : folder.list()) {
                if (name.startsWith(prefix) && name.endsWith(".bin")) {
                    String version = name.substring(prefix.length(), name.length() - 4);
                    if (compare(version, newest) > 0) {
                        update = name;
                        newest = version;
                    }
                }
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            send(exchange, update == null ? 204 : 200, update == null ? new byte[0]
                    : ("version=" + newest + "\nurl=http://" + host + "/firmware/" + update + "\n").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/firmware/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        });
        server.start();
        return server;
    }

    private static String param(HttpExchange exchange, String name) {
        Matcher value = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(exchange.getRequestURI().toString());
        return value.find() ? URLDecoder.decode(value.group(1), StandardCharsets.UTF_8) : "";
    }

    // numbers compare as numbers: 1.10 is above 1.9
    private static int compare(String a, String b) {
        Scanner x = new Scanner(a).useDelimiter("\\D+"), y = new Scanner(b).useDelimiter("\\D+");
        while (x.hasNextLong() || y.hasNextLong()) {
            int c = Long.compare(x.hasNextLong() ? x.nextLong() : 0, y.hasNextLong() ? y.nextLong() : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
