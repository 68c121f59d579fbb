/*
 * Registers the device's push token with a backend over HTTP. register wraps post in a two-attempt
 * retry loop with a randomized wait. It treats any IOException as retryable, including the one
 * post throws for a non-200 status. post adds version, platform and device-id query parameters to
 * the endpoint, sends the map as a form body and returns the first response line.
 */
package com.valtelin.geotez.GCM;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valtelin.geotez.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class GCMServerUtilities {
    private static final int MAX_ATTEMPTS = 2;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    public static boolean register(final Context context, final String regId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", regId);
        // The first wait is 2000 ms plus 0 to 999 ms of jitter, e.g. 2437 ms.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++){
            try {
                // The geotez.push.url system property overrides the built-in endpoint.
                String url = System.getProperty("geotez.push.url", "https://api.example/tez/mobile/push/register/android/");
                post(url, params, context);
                return true;
            } catch (IOException e) {
                // After the last failed attempt the loop ends, and register returns false without
                // sleeping.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag and gives up instead of retrying.
                    Thread.currentThread().interrupt();
                    return false;
                }
                backoff *= 2;
            }
        }
        return false;
    }

    public static String post(String endpoint, Map<String, String> params, Context context)  throws IOException{
        // Picks '?' or '&' so the added parameters join any query already present.
        endpoint += endpoint.indexOf('?') == -1 ? '?' : '&';
        try {
            // If the package lookup fails, none of the three parameters is added and the URL ends
            // in the bare separator.
            endpoint += "v=" + context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
            endpoint += "&platform=android";
            endpoint += "&appid="+ Utils.getDeviceId(context);
        } catch (PackageManager.NameNotFoundException e) {}
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed URL surfaces as an unchecked exception, which register does not catch.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Pairs are joined as key=value with '&' and written verbatim without URL encoding;
            // the map's iteration order decides the pair order.
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The body length is declared up front, so the bytes written must match it exactly.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            // Any status other than 200 becomes an IOException, which register counts as a failed
            // attempt.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
            InputStream ins = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
            // Only the first line of the response body is returned, or null if the body is empty.
            return reader.readLine();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
