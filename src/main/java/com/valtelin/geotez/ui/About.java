/*
 * Builds the About screen on top of Drawer. It picks a layout by SDK level, wires up the drawer
 * and fills the texts using AppData's font. It also binds a switch or toggle button to the
 * share-demographics preference stored in AppData. Each change of that control calls
 * toggleShareDemographicsPref, so the stored value stays right only while the control starts from
 * it. The contact button opens an email chooser.
 */
package com.valtelin.geotez.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valtelin.geotez.AppData;
import com.valtelin.geotez.R;
import com.valtelin.geotez.utils.Utils;

import java.util.Locale;

public class About extends Drawer {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Utils.trackScreen(About.this,"About");
        super.onCreate(savedInstanceState);
        // ICE_CREAM_SANDWICH and later get a layout with a Switch, while older devices get one
        // with a ToggleButton under the same view id. The casts below must therefore follow the
        // same SDK check.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            setContentView(R.layout.about_activity_switch);
        }
        else {
            setContentView(R.layout.about_activity);
        }
        // Must come after setContentView, since it looks up the drawer views. "about" is matched
        // case-insensitively against the menu titles, and no match defaults to position 0.
        prepareDrawerLayout("about");
        // The override below sends this to the support action bar, whose title display
        // prepareDrawerLayout has already turned off.
        setTitle("");
        Button contactBtn = (Button) findViewById(R.id.contact_btn);
        contactBtn.setText("Contact Us");
        contactBtn.setTypeface(AppData.fontGetAileron(this));
        PackageManager packageManager = getApplicationContext().getPackageManager();
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            final Switch mySwitch = (Switch) findViewById(R.id.btn_toggle_demographics_prefs);
            // The state is set before the listener is attached, so this initial sync does not flip
            // the stored preference.
            mySwitch.setChecked(AppData.getShareDemographicsPref(this));
            if(AppData.getShareDemographicsPref(this)){
                mySwitch.setText("ON");
            }
            else {
                mySwitch.setText("OFF");
            }
            mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Both branches toggle rather than set the preference: e.g. with true stored,
                    // turning the switch off toggles it to false.
                    if (isChecked) {
                        mySwitch.setText("ON");
                        AppData.toggleShareDemographicsPref(About.this);
                    } else {
                        mySwitch.setText("OFF");
                        AppData.toggleShareDemographicsPref(About.this);
                    }
                }
            });
        }
        else {
            final ToggleButton toggle = (ToggleButton) findViewById(R.id.btn_toggle_demographics_prefs);
            if(AppData.getShareDemographicsPref(this)){
                toggle.setChecked(true);
            }
            else {
                toggle.setChecked(false);
            }
            // The initial color follows the state just set, the first color when checked and the
            // second when not; the listener repaints on each change.
            toggle.setBackgroundColor(Color.parseColor(toggle.isChecked() ? "#ec2528" : "#9c989b"));
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        AppData.toggleShareDemographicsPref(About.this);
                        toggle.setBackgroundColor(Color.parseColor("#ec2528"));
                    } else {
                        AppData.toggleShareDemographicsPref(About.this);
                        toggle.setBackgroundColor(Color.parseColor("#9c989b"));
                    }
                }
            });
        }
        // Looks the button up again by id; contactBtn refers to the same view.
        findViewById(R.id.contact_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("\n\n\nSent from Geo Tez Android App.");
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type narrows the chooser to apps that handle email.
                        sendIntent.setType("message/rfc822");
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[Geo Tez]");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        // A chooser is shown every time, even when one email app is set as the
                        // default.
                        Intent chooser = Intent.createChooser(sendIntent, "Select an app to email our support.");
                        About.this.startActivity(chooser);
                    }
                });
            }
        });

        TextView textView = (TextView) findViewById(R.id.title_about);
        textView.setText(String.format(Locale.US, "About %s", "Geo Tez"));
        textView.setTypeface(AppData.fontGetAileron(this));
        textView = (TextView) findViewById(R.id.about_text);
        textView.setText(getString(R.string.about_text), TextView.BufferType.SPANNABLE);
        textView.setTypeface(AppData.fontGetAileron(this));
        textView = (TextView) findViewById(R.id.version_text);
        textView.setTypeface(AppData.fontGetAileron(this));
        // If the package lookup fails, the version text keeps whatever the layout defines.
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            String version = pInfo.versionName;
            textView.setText(String.format("v%s", version));
        } catch (PackageManager.NameNotFoundException ignored) {}
        textView = (TextView) findViewById(R.id.title_demographics_prefs);
        textView.setText("Ad Settings for Demographics");
        textView.setTypeface(AppData.fontGetAileron(this));
        textView = (TextView) findViewById(R.id.text_demographics_prefs);
        textView.setText("Geo Tez uses Google Analytics Advertising features to serve ads in the application. Information is not shared with any third party unless required by law. You can limit the information shared by using the switch below."
                , TextView.BufferType.SPANNABLE);
        textView.setTypeface(AppData.fontGetAileron(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves this screen with no items of its own in the
        // options menu.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
