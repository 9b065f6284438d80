// Replacement for the two servers the app calls, which can't be reached from here: the weekly
// price-sheet server and the vendor's stone-search server. It runs on the JDK's HTTP server on
// 127.0.0.1 and answers from its data files in stubs/server/data/stubserver (accounts, price rows,
// stones): it checks the login and filters the stones by the request. Tests start it in-process
// and point the app at it with the system property app.server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer {

    public static final String PRICE_SHEET_PATH = "/HTTP/JSON/Prices/GetPriceSheet.aspx";
    public static final String STONE_SEARCH_PATH = "/api/StoneSearch.aspx";

    /** Each comma list the stone search may send, and the stone field it is matched against. */
    private static final String[][] LISTS = {{"SHAPE", "SHAPE"}, {"COLOR", "COLOR"}, {"CLARITY", "PURITY"},
            {"CUT", "CUT"}, {"POLISH", "POLISH"}, {"SYMM", "SYMM"}, {"FLS", "FLS"}, {"LAB", "LAB"}, {"LOCATION", "LOCATION"}};

    private final HttpServer server;

    /** Starts the server on a free port of 127.0.0.1. */
    public ReplacementServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PRICE_SHEET_PATH, exchange -> reply(exchange, priceSheet(request(exchange))));
        server.createContext(STONE_SEARCH_PATH, exchange -> reply(exchange, stoneSearch(request(exchange))));
        server.start();
    }

    /** The base address to give the app as app.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static JSONObject priceSheet(String body) {
        JSONObject header = new JSONObject(), reply = new JSONObject();
        try {
            JSONObject login = new JSONObject(body).getJSONObject("request").getJSONObject("header");
            if (known(login.getString("username"), login.getString("password"))) {
                header.put("error_message", "");
                reply.put("price", new JSONArray(data("prices.json")));
            } else {
                header.put("error_message", "Authentication Failed.");
            }
            return wrap("header", header, reply);
        } catch (JSONException e) {
            return wrap("header", put(header, "Invalid format"), reply);
        }
    }

    static JSONObject stoneSearch(String body) {
        JSONObject head = new JSONObject();
        JSONArray found = new JSONArray();
        try {
            JSONObject criteria = new JSONObject(body);
            if (known(criteria.getString("USER_NAME"), criteria.getString("PASSWORD"))) {
                JSONArray stones = new JSONArray(data("stones.json"));
                for (int i = 0; i < stones.length(); i++) {
                    if (matches(stones.getJSONObject(i), criteria)) {
                        found.put(stones.getJSONObject(i));
                    }
                }
                put(head, found.length() > 0 ? "success" : "No Data");
            } else {
                put(head, "Authentication Failed.");
            }
        } catch (JSONException | NumberFormatException e) {
            put(head, "Invalid format");
        }
        return wrap("headName", head, put(new JSONObject(), "data", found));
    }

    static boolean matches(JSONObject stone, JSONObject criteria) {
        for (String[] list : LISTS) {
            String wanted = criteria.optString(list[0]).toUpperCase(Locale.ROOT);
            if (!wanted.isEmpty() && !Arrays.asList(wanted.split(",")).contains(stone.optString(list[1]).toUpperCase(Locale.ROOT))) {
                return false;
            }
        }
        double carats = Double.parseDouble(stone.optString("CTS"));
        String from = criteria.optString("FROM_CTS"), to = criteria.optString("TO_CTS"), packet = criteria.optString("PACKET_NO");
        return (from.isEmpty() || carats >= Double.parseDouble(from))
                && (to.isEmpty() || carats <= Double.parseDouble(to))
                && (packet.isEmpty() || packet.equalsIgnoreCase(stone.optString("PACKET_NO")));
    }

    private static boolean known(String user, String password) throws JSONException {
        JSONArray accounts = new JSONArray(data("accounts.json"));
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("username").equals(user) && account.getString("password").equals(password)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject wrap(String headName, JSONObject head, JSONObject body) {
        JSONObject response = new JSONObject();
        put(response, headName, head);
        put(response, "body", body);
        return put(new JSONObject(), "response", response);
    }

    private static JSONObject put(JSONObject head, String message) {
        return put(head, "error_message", message);
    }

    private static JSONObject put(JSONObject object, String name, Object value) {
        try {
            return object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String data(String name) {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/stubserver/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String request(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
