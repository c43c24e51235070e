/*
 * Performs a blocking HTTP GET and parses the whole body as one JSONObject. A bad URL, timeout,
 * error status (getInputStream throws on those) or invalid JSON is logged and returns null.
 * Callers run it inside AsyncTask.doInBackground so the network wait stays off the main thread.
 */
package com.jaltenex.raintree;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonFetcher {
    public JSONObject fetchJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends; adding '\n' back keeps tokens on separate lines from
                // joining.
                body.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(body.toString());
        } catch (Exception e) {
            Log.wtf("JsonFetcher", url + ": " + e.toString());
            return null;
        } finally {
            // Runs on success and failure alike; connection is null only when building the URL or
            // opening it threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
