// Stand-in for the vehicle-tracking server (it sends commands to cars, so it is not rebuilt): a small
// HTTP server on loopback that answers the calls of com.briravan's RequestProxy from a data file of
// users, groups, cars and positions, and records each command it is sent instead of sending it.
// Start: java -cp target/classes trackingserver.TrackingServer <port> <data file>
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TrackingServer {
    private static final String SESSION_COOKIE = "ASP.NET_SessionId";

    private final Map<String, String> passwords = new HashMap<>();
    /** user -> group id -> group name */
    private final Map<String, Map<String, String>> groups = new HashMap<>();
    /** group id -> cars, each {id, online, name} */
    private final Map<String, List<String[]>> cars = new LinkedHashMap<>();
    /** car id -> positions, each {positionID, gpsTime_str, la, lo, speed, direction, pointed, status} */
    private final Map<String, List<String[]>> positions = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    /**
     * Data file lines, '#' starts a comment:
     * user NAME PASSWORD / group USER GROUPID NAME... / car GROUPID CARID online|offline NAME... /
     * pos CARID POSITIONID yyyy-MM-dd HH:mm:ss LAT LON SPEED DIRECTION POINTED STATUS...
     */
    public TrackingServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            switch (f[0]) {
                case "user":
                    passwords.put(f[1], f[2]);
                    break;
                case "group":
                    groups.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], rest(f, 3));
                    cars.put(f[2], new ArrayList<String[]>());
                    break;
                case "car":
                    cars.get(f[1]).add(new String[]{f[2], f[3], rest(f, 4)});
                    positions.put(f[2], new ArrayList<String[]>());
                    break;
                case "pos":
                    positions.get(f[1]).add(new String[]{f[2], f[3] + " " + f[4], f[5], f[6], f[7], f[8], f[9], rest(f, 10)});
                    break;
                default:
                    break;
            }
        }
        for (List<String[]> list : positions.values()) {
            list.sort((a, b) -> a[1].compareTo(b[1]));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TrackingServer server = new TrackingServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Tracking server on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The commands sent so far, one line each: "user cmd carid value". */
    public List<String> getCommands() {
        return commands;
    }

    public void stop() {
        server.stop(0);
    }

    private static String rest(String[] f, int from) {
        return String.join(" ", java.util.Arrays.copyOfRange(f, from, f.length));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String action = form.getOrDefault("action", "");
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/data.aspx") && action.equals("login")) {
            String user = form.get("username");
            if (user != null && passwords.containsKey(user) && passwords.get(user).equals(form.get("userpass"))) {
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.put(id, user);
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; path=/");
                send(exchange, 200, "{\"success\":true}");
            } else {
                send(exchange, 401, "{\"error\":\"Wrong user name or password\"}");
            }
            return;
        }
        String user = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        for (String c : (cookie == null ? "" : cookie).split(";\\s*")) {
            if (c.startsWith(SESSION_COOKIE + "=")) {
                user = sessions.get(c.substring(SESSION_COOKIE.length() + 1));
            }
        }
        if (user == null) {
            send(exchange, 401, "{\"error\":\"Session expired, log in again\"}");
        } else if (path.equals("/datalist.aspx") && action.equals("tree_groupcars2")) {
            send(exchange, 200, carTree(user));
        } else if (path.equals("/data.aspx") && action.equals("order_send")) {
            String carId = form.get("carid");
            if (!ownsCar(user, carId)) {
                send(exchange, 200, "{\"success\":false,\"msg\":\"Unknown car\"}");
                return;
            }
            String line = form.get("username") + " " + form.get("cmd") + " " + carId + " " + form.getOrDefault("value", "");
            commands.add(line.trim());
            System.out.println("command: " + line.trim());
            send(exchange, 200, "{\"success\":true,\"msg\":\"Command sent\"}");
        } else if (path.equals("/data.aspx") && (action.equals("querygpsdata2") || action.equals("querygpshistorydata2"))) {
            String carId = form.get("carid");
            List<String[]> found = new ArrayList<>();
            if (ownsCar(user, carId)) {
                for (String[] p : positions.get(carId)) {
                    if (action.equals("querygpsdata2")
                            || (p[1].compareTo(form.getOrDefault("timestart", "")) >= 0 && p[1].compareTo(form.getOrDefault("timeend", "")) <= 0)) {
                        found.add(p);
                    }
                }
                if (action.equals("querygpsdata2") && !found.isEmpty()) {
                    found = found.subList(found.size() - 1, found.size());
                }
            }
            StringBuilder json = new StringBuilder("{\"success\":" + !found.isEmpty() + ",\"data\":[");
            for (String[] p : found) {
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                        .append("{\"positionID\":").append(p[0]).append(",\"carID\":").append(carId)
                        .append(",\"pointed\":").append(p[6]).append(",\"la\":").append(p[2]).append(",\"lo\":").append(p[3])
                        .append(",\"speed\":").append(p[4]).append(",\"direction\":").append(p[5])
                        .append(",\"status\":").append(quote(p[7])).append(",\"gpsTime_str\":").append(quote(p[1])).append("}");
            }
            send(exchange, 200, json.append("]}").toString());
        } else {
            send(exchange, 404, "{\"error\":\"Unknown call\"}");
        }
    }

    private boolean ownsCar(String user, String carId) {
        for (String groupId : groups.getOrDefault(user, Collections.<String, String>emptyMap()).keySet()) {
            for (String[] car : cars.get(groupId)) {
                if (car[0].equals(carId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** {"success":true,"data":[{"id":..,"name":..,"cars":[{"id":..,"name":..,"online":..}]}]} */
    private String carTree(String user) {
        List<String> groupJson = new ArrayList<>();
        for (Map.Entry<String, String> group : groups.getOrDefault(user, Collections.<String, String>emptyMap()).entrySet()) {
            List<String> carJson = new ArrayList<>();
            for (String[] car : cars.get(group.getKey())) {
                carJson.add("{\"id\":" + car[0] + ",\"name\":" + quote(car[2]) + ",\"online\":" + car[1].equals("online") + "}");
            }
            groupJson.add("{\"id\":" + group.getKey() + ",\"name\":" + quote(group.getValue()) + ",\"cars\":[" + String.join(",", carJson) + "]}");
        }
        return "{\"success\":true,\"data\":[" + String.join(",", groupJson) + "]}";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
