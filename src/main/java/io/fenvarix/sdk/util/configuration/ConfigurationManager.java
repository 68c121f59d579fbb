/*
 * Keeps the SDK configuration in a private SharedPreferences file behind one process-wide
 * instance. The first construction seeds defaults. updateConfiguration hands JSON to a
 * ConfigurationParser on the thread pool, and its callback comes back here to write the parsed
 * entries and pass the stored version to DataManager. Per-ad-type settings are held as string sets
 * of "type,value" entries, and the getters scan those sets, falling back to a fixed value when a
 * type is missing. getInstance(Context) must run once before the no-argument getInstance works.
 */
package io.fenvarix.sdk.util.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import io.fenvarix.sdk.DataManager;
import io.fenvarix.sdk.log.DebugLog;
import io.fenvarix.sdk.log.FenvarixLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is a static singleton class which manages SDK Configuration Data.
 * <br>This class is responsible for storing, updating and fetching of configuration data from disk.
 */
public class ConfigurationManager implements ConfigurationParser.ConfigurationParserListener {

	private Context context;
	private SharedPreferences preferences;
    /**
     * Entries are "name,value" strings because SharedPreferences stores sets of strings, not maps;
     * the getters split them at the comma.
     */
    private static final String[] defaultObjectSizesValues = new String[] {"large,3.0", "small,1.0", "medium,2.0"};
    private static final String[] defaultObjectSizes = new String[] {"large,large-medium-small", "medium,medium-small", "small,small"};
    private static final String[] defaultInteractivity = new String[] {"objects,true", "posters,true", "tickers,true"};
    private static final String[] defaultBlendIn = new String[] {"objects,0", "posters,0", "tickers,0"};
    private static final String[] defaultBlendOut = new String[] {"objects,0", "posters,0", "tickers,0"};
    private static final String[] noValues = new String[] {};
    private static final String[] defaultActionTypes = new String[] {"objects,standard", "posters,standard", "tickers,standard"};
    
	private static ConfigurationManager instance = null;
	/**
	 * Defaults are written only when the flag is absent, so values stored by an earlier update
	 * survive later constructions.
	 */
	protected ConfigurationManager(Context ctx) {
		this.context = ctx;
		preferences = context.getSharedPreferences("FenvarixConfigurationPreferences", Context.MODE_PRIVATE);
		
		boolean isDataAvailableOnDisk = preferences.getBoolean("isDataAvailableOnDisk", false);
		
		if(!isDataAvailableOnDisk) { //if data is not available initially set defaults
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isDataAvailableOnDisk", true);
			editor.putString("version", "0.0.2");
			editor.putStringSet("objectSizesValues", new HashSet<String>(Arrays.asList(defaultObjectSizesValues)));
			editor.putStringSet("objectSizes", new HashSet<String>(Arrays.asList(defaultObjectSizes)));
			editor.putStringSet("interactivity", new HashSet<String>(Arrays.asList(defaultInteractivity)));
			editor.putStringSet("blendIn", new HashSet<String>(Arrays.asList(defaultBlendIn)));
			editor.putStringSet("blendOut", new HashSet<String>(Arrays.asList(defaultBlendOut)));
			editor.putStringSet("actionTypes", new HashSet<String>(Arrays.asList(defaultActionTypes)));
			editor.putString("popupSize", "0.80");
			editor.putString("popupRatio", "320:50");
			editor.putString("posterFenvarixTag", "http://203.0.113.10:2048/vast/poster?xyz=true");
			editor.putString("objectFenvarixTag", "http://203.0.113.10:2048/vast/object?xyz=true");
			editor.putString("tickerFenvarixTag", "http://203.0.113.10:2048/vast/ticker?xyz=true");
			editor.putString("defaultAdServer", "dfp"); //fenvarix or dfp
			// commit writes synchronously, so the defaults are readable as soon as the constructor
			// returns.
			editor.commit();
		}
	}

	/**
	 * Parsing runs on the shared thread pool; success later arrives in onConfigurationParseSuccess
	 * on the main thread and triggers storeConfiguration.
	 */
	public void updateConfiguration(String configJson) {

        ConfigurationParser parser = new ConfigurationParser();
        parser.setConfigurationParserListener(this);

        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, configJson);
	}
	
	/**
	 * Throws NullPointerException until getInstance(Context) has created the instance.
	 */
	public static synchronized ConfigurationManager getInstance() {
		if (instance == null) {
			throw new NullPointerException();
		} else {
			return instance;
		}
	}

	/**
	 * Only the first call's context is kept; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static synchronized ConfigurationManager getInstance(Context ctx) {
		if (instance == null) {
			synchronized (ConfigurationManager.class) {
                instance = new ConfigurationManager(ctx);
            }
		}
		return instance;
	}
	
	/**
	 * Each top-level key replaces its stored value, while keys missing from the update keep their
	 * old values. A nested map becomes a set of "key,value" strings (e.g.
	 * {"blendIn":{"objects":2}} stores {"objects,2"}), a list becomes a comma-joined string, and
	 * anything else is stored via String.valueOf.
	 */
	private void storeConfiguration(HashMap<String, Object> configuration) {
	
		SharedPreferences.Editor editor = preferences.edit();
	    
		String key = "";
		
		for(Iterator<String> keys = configuration.keySet().iterator(); keys.hasNext();)  {
			key = keys.next();
			
			if(configuration.get(key) instanceof HashMap) {
			
				Set<String> nestedKeys = ((HashMap) configuration.get(key)).keySet();
				Set<String> entries = new HashSet<String>();
				Iterator<String> nestedKeyIterator = nestedKeys.iterator();
				
				String nestedKey = "";
				while(nestedKeyIterator.hasNext()) {
					nestedKey = nestedKeyIterator.next();
					FenvarixLog.e("ConfigManager", ((HashMap) configuration.get(key)).get(nestedKey) + "");
					entries.add(nestedKey + "," + ((HashMap) configuration.get(key)).get(nestedKey));
				}
				
				// The new set replaces the whole previous set, so ad types left out of the update
				// lose their entries and the getters fall back to their defaults.
				editor.putStringSet(key, entries);
				
			} else if(configuration.get(key) instanceof ArrayList) {
				ArrayList<Object> tempList = (ArrayList<Object>)configuration.get(key);
				String temp = "";
			
				if(tempList.size() > 0) {
					temp += tempList.get(0);
				
					for (int i = 1; i < tempList.size(); i++) {
						temp += "," + tempList.get(i);
					}
				}
				editor.putString(key, temp);
			} else {
				editor.putString(key, String.valueOf(configuration.get(key)));
			}
			editor.commit();
		}
		
		// Read back after all writes, so a version sent in this update is the one reported;
		// otherwise the previously stored version is reported.
		String version = getPreference("version");
		DataManager.getInstance().onConfigUpdated(version);
	}
	
	private String getPreference(String preferenceName) {
		// Missing keys read as "NOT FOUND", which callers receive as an ordinary string.
		return preferences.getString(preferenceName, "NOT FOUND");
	}
	
	private Set<String> getPreferenceSet(String preferenceName) {
		return preferences.getStringSet(preferenceName, new HashSet<String>(Arrays.asList(noValues)));
	}

	// objects, posters, tickers. default is true
	public boolean isInteractivityEnabledFor(String adType) {
		Object[] ads = getPreferenceSet("interactivity").toArray();
		
		for(int i = 0; i < ads.length; i++) {
			// Only the first two comma-separated fields are used: the ad type and its value.
			String[] adTypes = ((String)ads[i]).split(",");
			if(adTypes[0].equals(adType)) {
				// Boolean.valueOf yields true only for "true", ignoring case; any other stored
				// text disables interactivity.
				return Boolean.valueOf(adTypes[1]);
			}
		}
		
		return true;
	}

    // objects, posters, tickers. default is 0
	public int blendInValueFor(String adType) {
		int blendInTime = 0;
		Object[] ads = getPreferenceSet("blendIn").toArray();
		
		for(int i = 0; i < ads.length; i++) {
			String[] adTypes = ((String)ads[i]).split(",");
			if(adTypes[0].equals(adType)) {
				// parseInt throws NumberFormatException for a non-integer value such as "0.5", so
				// stored blend times must be whole numbers.
				blendInTime = Integer.parseInt(adTypes[1]);
				break;
			}
		}
		
		return blendInTime;
	}

	// objects, posters, tickers. default is 0
	public int blendOutValueFor(String adType) {
		int blendOutTime = 0;
		Object[] ads = getPreferenceSet("blendOut").toArray();
		
		for(int i = 0; i < ads.length; i++) {
			String[] adTypes = ((String)ads[i]).split(",");
			if(adTypes[0].equals(adType)) {
				// Same parsing as blendInValueFor, so a non-integer value throws here as well.
				blendOutTime = Integer.parseInt(adTypes[1]);
				break;
			}
		}
		
		return blendOutTime;
	}

	public String getSizeForFetchingAdObject(String objectSize) {
        // "large-medium-small", "medium-small", "small"
		String sizeForFetchingAdObject = objectSize; // by default itself
				
		// With the defaults, "medium" maps to "medium-small"; a size with no entry is returned
		// unchanged.
		for(String entry: getPreferenceSet("objectSizes")) {
			String[] sizes = entry.split(",");
			if(sizes[0].equals(objectSize)) {
				sizeForFetchingAdObject = sizes[1];
				break;
			}
		}
		return sizeForFetchingAdObject;
	}

	public float getValueForObjectSize(String objectSizeInStringForm) {
		float objectSize = 0;
		// With the defaults, "large" gives 3.0; an unknown size gives 0.
		for(String entry: getPreferenceSet("objectSizesValues")) {
			String[] sizes = entry.split(",");
			if(sizes[0].equals(objectSizeInStringForm)) {
				objectSize = Float.parseFloat(sizes[1]);
				break;
			}
		}
		return objectSize;
	}
	
	public String getActionType(String adType) {
		String actionType = "standard";
		for(String entry: getPreferenceSet("actionTypes")) {
			String[] actionTypes = entry.split(",");
			if(actionTypes[0].equals(adType)) {
				actionType = actionTypes[1];
				break;
			}
		}
		return actionType;
	}

	public float getPopupSize() {
		// Parses the seeded "0.80" unless an update stored something else, and throws if the
		// stored text is not a number.
		return Float.parseFloat(getPreference("popupSize"));
	}

	public int[] getPopupRatio() {
		// The default "320:50" gives {320, 50}; both sides must be integers separated by ':'.
		String[] ratios = getPreference("popupRatio").split(":");
		
		return new int[]{Integer.parseInt(ratios[0]), Integer.parseInt(ratios[1])};
	}

	// returns the stored tag for the given ad type (poster, object, ticker)
	public String getFenvarixTag(String adType) {
		// "object", "poster" and "ticker" map to the keys seeded in the constructor, e.g. "object"
		// reads objectFenvarixTag.
		return getPreference(adType + "FenvarixTag");
	}

	// dfp or fenvarix
	public String getDefaultAdServer() {
		return getPreference("defaultAdServer");
	}

	// return the sdkconfiguration version that was last stored
	public String getSDKConfigurationVersion() {
		return getPreference("version");
	}
    @Override
    public void onConfigurationParseSuccess(HashMap<String, Object> parsedConfig) {
        FenvarixLog.e("ConfigurationManager","onConfigurationParseSuccess");
        DebugLog.e("ConfigurationManager","onConfigurationParseSuccess");
        storeConfiguration(parsedConfig);

    }

    @Override
    public void onConfigurationParseFailure(String error) {
        FenvarixLog.e("ConfigurationManager","onConfigurationParseFailure Error: " + error);
        DebugLog.e("ConfigurationManager","onConfigurationParseFailure Error: " + error);

    }
}
