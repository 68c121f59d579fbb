/*
 * Turns a configuration JSON string into a HashMap off the main thread and reports the outcome on
 * the main thread. Top-level nested objects become maps, arrays become lists and other values are
 * kept as the JSON library returns them. Only one level of nesting is flattened, which matches
 * what ConfigurationManager.storeConfiguration writes. A failure at any point is recorded in
 * fields during doInBackground and reported from onPostExecute.
 */
package io.fenvarix.sdk.util.configuration;

import android.os.AsyncTask;

import io.fenvarix.sdk.log.FenvarixLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class takes in JSON String as input and parse the JSON String to extract configuration data from JSON
 * as HashMap.<br> Parsed data will be notified to Configuration Parser Listener.
 */

public class ConfigurationParser extends AsyncTask<String, Void, Void> {

    public interface ConfigurationParserListener {
        void onConfigurationParseSuccess(HashMap<String, Object> parsedConfig);
        void onConfigurationParseFailure(String error);
    }

    /**
     * Default listener, so onPostExecute can call through the listener even when
     * setConfigurationParserListener was never called.
     */
    private static ConfigurationParserListener noOpListener = new ConfigurationParserListener() {
        @Override
        public void onConfigurationParseSuccess(HashMap<String, Object> parsedConfig) {

        }

        @Override
        public void onConfigurationParseFailure(String error) {

        }
    };

    /**
     * May hold keys parsed before a failure, but on failure only the error text is reported.
     */
    HashMap<String, Object> parsedConfig = new HashMap<String, Object>();
    boolean failed = false;
    // reported in onPostExecute, on the main thread like a success
    String error;

    ConfigurationParserListener listener;

    public ConfigurationParser() {
        listener = noOpListener;
    }

    public void setConfigurationParserListener(ConfigurationParserListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            JSONObject obj = new JSONObject(params[0]);
            Iterator<String> keys = obj.keys();

            while(keys.hasNext()) {
                String key = keys.next();

                // The inner map is a HashMap, so it passes the instanceof HashMap check in
                // storeConfiguration.
                if(obj.get(key) instanceof JSONObject) {
                    JSONObject tempObj = obj.getJSONObject(key);
                    Iterator<String> tempKeys = tempObj.keys();
                    Map<String, Object> tempMap = new HashMap<String, Object>();

                    while(tempKeys.hasNext()) {
                        String tempKey = tempKeys.next();
                        // Inner values are stored as the JSON library returns them (numbers,
                        // booleans, strings or nested JSON) and are later turned into text with
                        // string concatenation.
                        tempMap.put(tempKey, tempObj.get(tempKey));
                    }
                    parsedConfig.put(key, tempMap);
                } else if(obj.get(key) instanceof JSONArray) {
                    JSONArray array = obj.getJSONArray(key);
                    ArrayList<Object> list = new ArrayList<Object>();
                    for(int i = 0; i < array.length(); i++) {
                        list.add(array.get(i));
                    }
                    parsedConfig.put(key, list);
                } else { // plain value
                    parsedConfig.put(key, obj.get(key));

                }
            }

        }catch(Exception e) {
            // Any exception, including malformed JSON or a missing argument, marks the whole parse
            // as failed.
            FenvarixLog.e("ConfigurationParser", e.toString());
            failed = true;
            error = e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread, so the listener receives either the full map or the error text
        // there, never both.
        if(!failed) {
            listener.onConfigurationParseSuccess(parsedConfig);
        } else {
            listener.onConfigurationParseFailure(error);
        }
    }
}
