/*
 * Lists other apps, read from a bundled JSON asset into the shared static AppData.appList. The
 * adapter and the click listener both index that same list by position. onCreate fills the list
 * before creating the adapter, so the adapter wraps an already loaded list. A tap launches the
 * package if it is installed; otherwise it opens its store listing, with this app's package as the
 * referrer.
 */
package com.valtelin.geotez.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtelin.geotez.AppData;
import com.valtelin.geotez.R;
import com.valtelin.geotez.data.OtherApp;
import com.valtelin.geotez.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Scanner;

/**
 * The maker's other apps, from the data file shipped in the assets. A tap opens the app if it is
 * installed, otherwise its store page.
 */
public class OtherAppList extends Drawer {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Utils.trackScreen(OtherAppList.this, "Other Apps");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_apps_activity);
        // "Other Apps" must match a drawer item title ignoring case.
        prepareDrawerLayout("Other Apps");
        // Must run before setAdapter. The adapter wraps this same list object, so reloading later
        // would change its rows without notifying it.
        loadOtherApps();
        ListView listView = (ListView) findViewById(R.id.other_apps_list);
        listView.setAdapter(new OtherAppAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position equals the list index because the adapter is backed by
                // AppData.appList itself.
                OtherApp app = AppData.appList.get(position);
                if (com.valtelin.live.Utils.packageExists(OtherAppList.this, app.packageName)) {
                    startActivity(getPackageManager().getLaunchIntentForPackage(app.packageName));
                } else {
                    // For an app that is not installed, this opens the store listing with this
                    // app's package name in the ref parameter. Locale.US keeps the formatting
                    // independent of the device locale.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US,
                            "http://play.google.com/store/apps/details?id=%s&ref=%s",
                            app.packageName, getPackageName()))));
                }
            }
        });
    }

    /**
     * Fills AppData.appList from assets/other_apps.json; thumbnail paths are resolved against the
     * geotez.image.base setting. If the file can't be read the list stays empty.
     */
    private void loadOtherApps() {
        // Cleared first so that a recreated activity does not append duplicates to the shared
        // static list.
        AppData.appList.clear();
        try {
            // The \\A delimiter matches only at the start of the input, so next() returns the
            // whole file as one token. An empty file makes next() throw, and the catch below
            // absorbs that.
            JSONArray apps = new JSONArray(new Scanner(getAssets().open("other_apps.json"), "UTF-8")
                    .useDelimiter("\\A").next());
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // Each entry needs name, package and thumb strings. A missing key throws and ends
                // the loop, but the entries added before it stay in the list.
                AppData.appList.add(new OtherApp(app.getString("name"), app.getString("package"),
                        LiveStream.imageUrl(app.getString("thumb"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class OtherAppAdapter extends ArrayAdapter<OtherApp> {
        OtherAppAdapter() {
            super(OtherAppList.this, R.layout.other_app_item, R.id.other_app_name, AppData.appList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses the row and fills the name TextView from
            // toString(). The next line overwrites that text with the item's title.
            View row = super.getView(position, convertView, parent);
            ((TextView) row.findViewById(R.id.other_app_name)).setText(getItem(position).getTitle());
            NetworkImageView thumb = (NetworkImageView) row.findViewById(R.id.other_app_thumb);
            thumb.getLayoutParams().width = AppData.getdimOtherAppsThumb(OtherAppList.this);
            thumb.setImageUrl(getItem(position).getBitmapUrl(), AppData.getImageloader(OtherAppList.this));
            return row;
        }
    }
}
