/*
 * Test helper that drives the Robolectric main looper until the given AsyncTasks all reach
 * FINISHED, failing after 20 s of real time; with no tasks it returns at once.
 */
package io.fenvarix.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class AsyncTasks {

    /** Idles the main looper until each task has handed on its result. */
    public static void finish(AsyncTask<?, ?, ?>... tasks) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // A task becomes FINISHED only after its result is delivered on the main thread, so the
        // looper must be idled. The 5 ms sleep gives the worker thread time to run.
        while (Arrays.stream(tasks).anyMatch(task -> task.getStatus() != AsyncTask.Status.FINISHED)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
