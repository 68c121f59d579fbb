/*
 * These tests register push tokens against a PushServer started on this machine, whose URL reaches
 * the app through the geotez.push.url property. Before each test the app start's own registration
 * is awaited, because it runs as an AsyncTask and posts to that server. The tests check when a
 * registration is posted again, the retry rule of GCMServerUtilities.register, and the route of a
 * received message. That route runs through the broadcast receiver, a wake lock and
 * GCMIntentService, and ends in a notification that opens SplashScreen.
 */
package com.valtelin.geotez.GCM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.valtelin.geotez.AppData;
import com.valtelin.geotez.SplashScreen;
import com.valtelin.geotez.utils.Utils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static PushServer server;
    private static String runsServer;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PushServer.start();
        // setProperty returns the earlier value, which stopServer puts back after the class.
        runsServer = System.setProperty("geotez.push.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.setProperty("geotez.push.url", runsServer);
        server.stop();
    }

    /** Waits for the app start's registration (an AsyncTask on the serial executor). */
    @Before
    public void awaitStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        awaitBackground();
    }

    @After
    public void clearPosts() {
        // Clearing after each test keeps one test's posts out of the next test's counts.
        server.posts.clear();
    }

    private void awaitBackground() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time, so once this task runs every earlier task
        // on it has finished. Idling the main looper then runs any work those tasks posted back.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRegistersOnceAndStoresIdWithVersion() throws Exception {
        // The start's post is the last one (a start of an earlier test class may land before it).
        int n = server.posts.size();
        // The app start's post is taken as the newest one, at index n - 1.
        Map<String, String> post = server.posts.get(n - 1);
        SharedPreferences prefs = app.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", "");
        assertTrue(id.startsWith("com.valtelin.geotez:"));
        assertEquals(id, post.get("token"));
        assertEquals("1.0", post.get("v"));
        assertEquals("android", post.get("platform"));
        assertEquals(Utils.getDeviceId(app), post.get("appid"));
        assertEquals(1, prefs.getInt("appVersion", 0));

        // The stored id already matches version 1, so a second start posts nothing and the count
        // stays n.
        AppData.registerForCloudMessaging(app);   // a second start, same version
        awaitBackground();
        assertEquals(n, server.posts.size());

        // Setting the stored version to 0 makes the next start register again. That post carries a
        // new token, and version 1 is stored afterwards.
        prefs.edit().putInt("appVersion", 0).commit();   // id stored under another version
        AppData.registerForCloudMessaging(app);
        awaitBackground();
        assertEquals(n + 1, server.posts.size());
        assertEquals(prefs.getString("registration_id", id), server.posts.get(n).get("token"));
        assertNotEquals(id, server.posts.get(n).get("token"));
        assertEquals(1, prefs.getInt("appVersion", 0));
    }

    @Test
    public void registerRetriesOnceAndOnlyTwoHundredCounts() {
        server.posts.clear();   // the start's own post
        // The first post fails with 500 and the retry succeeds, giving true after 2 posts. Then
        // two 204 answers fail both tries, giving false after 4 posts in all: one retry at most,
        // and only 200 counts.
        server.failNext(500, 1);
        assertTrue(GCMServerUtilities.register(app, "tok"));
        assertEquals(2, server.posts.size());
        server.failNext(204, 2);
        assertFalse(GCMServerUtilities.register(app, "tok"));
        assertEquals(4, server.posts.size());
    }

    private Intent deliver(Intent message) {
        // Sending the message as a c2dm RECEIVE broadcast must lead the receiver to start
        // GCMIntentService while holding a wake lock.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The service's handler is run directly on this thread. The wake lock has to be released
        // by the time it returns.
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return started;
    }

    @Test
    public void messageShowsNotificationThatOpensSplashAndSameIdReplaces() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both messages carry id "7", and the id extra becomes the notification id. The second
        // message replaces the first instead of adding one.
        deliver(new Intent().putExtra("id", "7").putExtra("msg", "Match starts").putExtra("type", "live"));
        deliver(new Intent().putExtra("id", "7").putExtra("msg", "Match started").putExtra("type", "live"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Match started", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(com.valtelin.geotez.R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent is the one that opens SplashScreen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());

        // A deleted_messages message adds no notification, so the count stays at 1.
        deliver(new Intent().putExtra("id", "8").putExtra("msg", "x").putExtra("message_type", "deleted_messages"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
