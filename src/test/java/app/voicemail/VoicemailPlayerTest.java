/*
 * Checks voicemail playback in CallHistoryFragment on filter 1, against a BackendStub server. Two
 * voicemails are saved locally, and only one of them is downloadable for the signed-in user.
 * Pressing play on the other must show the download-failed toast, throw nothing on any thread and
 * leave no file. The user's own voicemail must download and switch its button to pause. play finds
 * a row by number, clicks its button once and polls the main looper until that button is visible.
 */
package app.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.Message2;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.BackgroundWork;
import app.api.RestfulApis;
import app.api.ServerUrls;
import app.database.DatabaseManager;
import app.util.VoicemailStorage;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class VoicemailPlayerTest {

    private BackendStub backend;
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        // Before each test, WorkManager runs work synchronously, the app points at the started
        // server and external storage is reported as mounted.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        ServerUrls.setHost(RuntimeEnvironment.getApplication(), backend.getHostAndPort());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws InterruptedException {
        host.destroy();
        BackgroundWork.finish();
        backend.stop();
        DatabaseManager.INSTANCE.resetDatabase(RuntimeEnvironment.getApplication());
        DatabaseManager.INSTANCE.setDatabaseClosed(false);
    }

    @Test
    public void playDownloadsOnlyTheCallersOwnVoicemailAndPlaysIt() throws Exception {
        new RestfulApis().signIn((status, result) -> { }, "alice@example.com", "secret1");
        // own is from 15552220002 at 3000 and others from 15552220003 at 2000. Their files are
        // named vm-<id>.wav in the voicemail directory.
        File own = saveVoicemail("5002", "15552220002", 3000L);
        File others = saveVoicemail("5003", "15552220003", 2000L);
        // Registers media info for own's path with a 5000 ms duration and no preparation delay, so
        // the shadow media player can play that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(own.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = host.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CallHistoryFragment.newInstance(1)).commitNow();
        RecyclerView rows = activity.findViewById(R.id.calls);
        // the download's result reaches the views on the main thread: on a device an exception on
        // another thread ends the app
        Throwable[] died = {null};
        // An exception thrown on any thread during the failing download is captured instead of
        // passing unnoticed. The handler is restored after the 100 ms wait.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died[0] = e);
        play(rows, "2220003");
        Thread.sleep(100);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(died[0]);
        // The failed download shows the download-failed toast, and no file exists for the other
        // caller's voicemail.
        assertEquals(activity.getString(R.string.prompt_failed_to_download_voicemail), ShadowToast.getTextOfLatestToast());
        assertFalse(others.exists());

        // The caller's own file now has bytes, and the play button shows the pause drawable.
        View play = play(rows, "2220002");
        assertTrue(own.length() > 0);
        assertEquals(R.drawable.ic_action_pause, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
    }

    /**
     * Saves an inbound voicemail with one timestamp for both times. It returns the File where the
     * download is expected, without creating it.
     */
    private static File saveVoicemail(String id, String from, long time) {
        DatabaseManager.INSTANCE.saveMessage(new FileMessage.FileBuilder().setMessageType(Message2.MessageType.VOICEMAIL)
                .setId(id).setDirection(Message2.Direction.INBOUND).setFromDid(from).setToDid("15550000000")
                .setBody("").setFileName("vm-" + id + ".wav").setLocalTimestamp(time).setServerTimestamp(time).build());
        return new File(VoicemailStorage.getVoicemailDirectory(RuntimeEnvironment.getApplication(),
                Message2.MessageType.VOICEMAIL), "vm-" + id + ".wav");
    }

    /** Clicks play on the row from the given number once it shows, and waits until the download is over. */
    private static View play(RecyclerView rows, String from) throws InterruptedException {
        View play = null;
        // Runs up to 300 passes at 20 ms each. It lays out only until the button is found, clicks
        // the first row whose name contains the number exactly once, then keeps idling until that
        // button reports VISIBLE.
        for (int i = 0; i < 300 && (null == play || play.getVisibility() != View.VISIBLE); i++) {
            if (null == play) {
                rows.measure(0, 0);
                rows.layout(0, 0, 1000, 2000);
            }
            for (int row = 0; null == play && row < rows.getChildCount(); row++) {
                if (((TextView) rows.getChildAt(row).findViewById(R.id.history_row_name)).getText().toString().contains(from)) {
                    play = rows.getChildAt(row).findViewById(R.id.MediaPlayer_play);
                    play.performClick();
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null if no row matched within the passes.
        return play;
    }
}
