/*
 * Base activity for screens with a navigation drawer and cast support. A subclass calls
 * setContentView and then prepareDrawerLayout, which builds the three-item menu, records the
 * current screen's position in AppData and sets up the action bar. Tapping another item starts the
 * activity mapped in drawerClass and finishes this one. prepareCast must run before startCast,
 * which builds cast metadata and opens the cast controller. The class also owns a progress dialog
 * that is suppressed after onDestroy, and a back handler that needs two presses to exit.
 */
package com.valtelin.geotez.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.media.MediaRouter;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.valtelin.geotez.AppData;
import com.valtelin.geotez.R;
import com.valtelin.geotez.data.ActionItem;
import com.valtelin.geotez.data.BaseAdapterItem;
import com.valtelin.geotez.utils.MenuListAdapter;

import java.util.ArrayList;

public class Drawer extends ActionBarActivity{
    protected ListView drawerListView;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected MenuListAdapter mMenuAdapter;
    protected ActionBar bar;
    protected MiniController mMini;
    protected MenuItem mediaRouteMenuItem;
    protected ProgressDialog progressDialog;
    protected PublisherInterstitialAd interstitialAd;
    protected VideoCastManager mCastManager;
    protected VideoCastConsumer mCastConsumer;
    /**
     * Maps a drawer row position to the activity it opens; the keys must follow the row order
     * built in populateDrawer.
     */
    public static final SparseArray<Class<?>> drawerClass = new SparseArray<>();
    static
    {
        drawerClass.put(0, LiveStream.class);
        drawerClass.put(1, OtherAppList.class);
        drawerClass.put(2, About.class);
    }
    /**
     * Set in onDestroy so the dialog helpers stop touching a destroyed window.
     */
    protected boolean isClosed = false;
    /**
     * True for 1500 ms after a first back press; a second press in that window finishes the
     * activity.
     */
    protected boolean confirmExit = false;
    protected ArrayList<BaseAdapterItem> menuItemList = null;

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a row different from the stored position navigates. This activity then
            // finishes, so the new one replaces it rather than stacking on top.
            if(AppData.getDrawerItemPosition() != position){
                setPosition(position);
                startActivity(new Intent(Drawer.this, drawerClass.get(position)));
                finish();
            }
            // The drawer is toggled afterwards in every case, which normally closes it since a row
            // was just tapped.
            if (mDrawerLayout.isDrawerOpen(drawerListView)) {
                mDrawerLayout.closeDrawer(drawerListView);
            } else {
                mDrawerLayout.openDrawer(drawerListView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void populateDrawer() {
        // Built once per activity instance; a later call reuses the existing list.
        if (menuItemList == null) {
            menuItemList = new ArrayList<>();
            menuItemList.add(new ActionItem("Live", "live", 0));
            menuItemList.add(new ActionItem("Other Apps", "Other Apps", 1));
            menuItemList.add(new ActionItem("About", "about", 2));
        }
    }

    /**
     * Needs the mini controller id from the subclass layout, so call it after setContentView. It
     * sets mCastManager, which startCast relies on.
     */
    protected void prepareCast(int castMiniControllerId){
        VideoCastManager.checkGooglePlayServices(this);
        mCastManager = VideoCastManager.getInstance();
        mMini = (MiniController) findViewById(castMiniControllerId);
        mCastManager.addMiniController(mMini);
        mCastConsumer = new VideoCastConsumerImpl() {
            @Override
            public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {}
            @Override
            public void onConnectionSuspended(int cause) {}
            @Override
            public void onConnectivityRecovered() {}
            @Override
            public void onConnectionFailed(ConnectionResult result) {}
            @Override
            public void onFailed(int resourceId, int statusCode) {}
        };
        mCastManager.reconnectSessionIfPossible(20);
    }

    protected void startCast(Boolean isHls,String mediatitle,String mediaArtist, String mediaSmallPicUrl, String mediaBackPic, final String mediaUrl,Context context){

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, mediatitle);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, mediaArtist);
        // An empty URL skips that image; the arguments must not be null, since equals is called on
        // them.
        if(!mediaSmallPicUrl.equals("")){
            mediaMetadata.addImage(new WebImage(Uri.parse(mediaSmallPicUrl)));
        }
        if(!mediaBackPic.equals("")){
            mediaMetadata.addImage(new WebImage(Uri.parse(mediaBackPic)));
        }
        // HLS sources are sent as live streams with the HLS MIME type, anything else as buffered
        // MP4, e.g. isHls false gives video/mp4 with STREAM_TYPE_BUFFERED.
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                .setContentType(isHls ? "application/vnd.apple.mpegurl" : "video/mp4")
                .setStreamType(isHls ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .build();
        // The media info travels as a Bundle into the cast controller activity, which is opened
        // with 0 as the start position.
        final Bundle mediaWrapper = Utils.mediaInfoToBundle(mediaInfo);
        mCastManager.startVideoCastControllerActivity(context, mediaWrapper, 0, true);
    }

    protected void prepareDrawerLayout(String drawerSelectedVal) {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerListView = (ListView) findViewById(R.id.listview_drawer);
        // The menu list must exist before getPosition scans it and before the adapter wraps it.
        populateDrawer();
        mMenuAdapter = new MenuListAdapter(this, R.layout.drawer_list_item, menuItemList);
        // The screen's own item is stored as the current position, so DrawerItemClickListener
        // ignores taps on it.
        int position = getPosition(drawerSelectedVal);
        setPosition(position);
        drawerListView.setAdapter(mMenuAdapter);
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());
        // A null toolbar makes the toggle drive the action bar's home indicator, and syncState
        // aligns that indicator with the drawer's current state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, R.string.open,R.string.close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // initialize action bar
        bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setLogo(R.drawable.header_logo);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_header);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
        bar.setBackgroundDrawable(bitmapDrawable);
    }

    @Override
    protected void onDestroy() {
        // Runs before isClosed is set, because closeProgressDialog does nothing once isClosed is
        // true.
        closeProgressDialog();
        isClosed = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The home button toggles the drawer the same way a row tap does.
            case android.R.id.home:

                if (mDrawerLayout.isDrawerOpen(drawerListView)) {
                    mDrawerLayout.closeDrawer(drawerListView);
                } else {
                    mDrawerLayout.openDrawer(drawerListView);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void showProgressDialog(final String message) {
        if (!isClosed) {
            // Each call creates a new indeterminate dialog and overwrites the reference; back
            // cancels it, but touches outside do not.
            progressDialog = ProgressDialog.show(this, "Geo Tez", message, true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void closeProgressDialog() {
        if (!isClosed && progressDialog != null) {
            // Dismisses only a dialog that is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (confirmExit) {
            finish();
            return;
        }
        confirmExit = true;
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        // Example: presses at 0 ms and 1000 ms exit, while presses at 0 ms and 2000 ms only
        // re-arm, since the flag was cleared at 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                confirmExit = false;
            }
        }, 1500);
    }

    public void setPosition(int position) {
        AppData.setDrawerItemPosition(position);
    }

    private int getPosition(String drawerSelectedVal) {
        // Returns the getPosition of the first item whose title equals the argument ignoring case,
        // e.g. "about" would match a title "About"; no match gives 0.
        int position = 0;
        for (int i = 0; i < menuItemList.size(); i++) {
            if (menuItemList.get(i).getTitle().equalsIgnoreCase(drawerSelectedVal)) {
                position = menuItemList.get(i).getPosition();
                break;
            }
        }
        return position;
    }
}
