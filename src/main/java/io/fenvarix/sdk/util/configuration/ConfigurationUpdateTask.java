/*
 * Downloads configuration JSON with a single HTTP GET on a background thread and reports the body
 * or an error to a listener on the main thread. The outcome is recorded in the failed and error
 * fields during doInBackground and read in onPostExecute. Any status other than 200, a response
 * with no body, or any thrown exception counts as a failure. The fetched text is meant to be
 * passed on for parsing, for example to ConfigurationManager.updateConfiguration.
 */
package io.fenvarix.sdk.util.configuration;

import android.os.AsyncTask;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * This class updates the configuration data from server. It will execute in a background thread by getting URL as
 * input, reads the JSON Data from the URL and notify it to Configuration Fetcher Listener.
 */
public class ConfigurationUpdateTask extends AsyncTask<String, Void , String> {

    public interface ConfigurationFetcherListener {
        void onConfigFetchSuccess(String configString);
        void onConfigFetchFailure(String error);
    }

    /**
     * Default listener, so onPostExecute can call through the listener when none was set.
     */
    private static ConfigurationFetcherListener noOpListener = new ConfigurationFetcherListener() {
        @Override
        public void onConfigFetchSuccess(String configString) {

        }

        @Override
        public void onConfigFetchFailure(String error) {

        }
    };

    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work completes.
     */
    boolean failed = false;
    // reported in onPostExecute, on the main thread like a success
    String error;
    ConfigurationFetcherListener listener;

    public ConfigurationUpdateTask() {
        listener = noOpListener;
    }

    public void setConfigurationFetcherListener(ConfigurationFetcherListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... url) {

        URI uri;
        String responseString = null;

        // Create URI
        try {
            // Only the first argument is used; an invalid URI string throws and is reported as a
            // failure.
            uri = new URI(url[0]);
            HttpGet request = new HttpGet(uri);
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // Limits the connection attempt to 15000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpResponse response = httpclient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // A response without a body fails with the status code as the error, even when the
            // code is 200.
            if (entity == null) {
                error = String.valueOf(responseCode);
                failed = true;
            } else if(responseCode == HttpStatus.SC_OK) {
                // The body is read fully into a string before the connection manager is shut down.
                responseString = EntityUtils.toString(entity);
            } else {
                error = String.valueOf(responseCode);
                failed = true;
            }
            httpclient.getConnectionManager().shutdown();

        } catch (Exception e) {
            // The exception text becomes the error, and the returned string stays null.
            error = e.toString();
            failed = true;
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // On success the listener gets the body string, which came from a 200 response with a
        // body.
        if(!failed) {
            listener.onConfigFetchSuccess(s);
        } else {
            listener.onConfigFetchFailure(error);
        }
    }
}
