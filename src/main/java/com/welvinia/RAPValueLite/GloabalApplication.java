package com.welvinia.RAPValueLite;

import android.app.Application;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The application class. It also holds the two server calls the screens make off the main thread:
 * the weekly price sheet and the vendor's stone search. Each posts JSON and returns the server's
 * JSON reply, or null when the call fails.
 */
public class GloabalApplication extends Application {

    /**
     * The vendor's stone-search address, on the host the About Us page links to.
     */
    public static final String StoneSearchUrl = "https://www.jeweller.example/api/StoneSearch.aspx";

    public static JSONObject LoadPriceSheet(String user, String password, String url) {
        try {
            JSONObject header = new JSONObject();
            header.put("username", user);
            header.put("password", password);
            JSONObject request = new JSONObject();
            request.put("header", header);
            request.put("body", new JSONObject());
            return PostJson(url, new JSONObject().put("request", request));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject LoadStones(JSONObject postData) {
        return PostJson(StoneSearchUrl, postData);
    }

    /**
     * When the system property app.server is set (for example http://127.0.0.1:8090), the request
     * goes to that base with the address's own path instead of the host written in the code.
     */
    static JSONObject PostJson(String url, JSONObject postData) {
        try {
            URL address = new URL(url);
            String server = System.getProperty("app.server", "");
            if (!server.equals("")) {
                address = new URL(server + address.getPath());
            }
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
