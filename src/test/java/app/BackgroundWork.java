package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrorix.voxox.internal.VoxoxApp;

import java.util.concurrent.ThreadPoolExecutor;

import app.voicemail.PlaybackController;

/**
 * The call history outlives a test (one shared instance): once signed in it fetches on the app's
 * worker pool whenever the database changes, and posts the rows to the main looper. A post still
 * queued when Robolectric resets the looper is dropped and leaves that LiveData stuck for the tests
 * that follow, so tests that sign in stop the history's updates and clear its rows, as the end of
 * the app's process would, and let the fetches finish and post first.
 */
public final class BackgroundWork {

    private BackgroundWork() {
    }

    public static void finish() throws InterruptedException {
        // Stops the history first, so no new fetches join the pool while it drains.
        PlaybackController.INSTANCE.stop();
        // Assumes the worker pool is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) VoxoxApp.getInstance().getWorkerPool();
        // Each pass lets workers run, then idles the looper so their posts are delivered. It loops
        // until no task is running or queued.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // Cleared only after the fetches end, so no late post restores the rows; the idle then
        // delivers the cleared value.
        PlaybackController.INSTANCE.clearRecords();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
