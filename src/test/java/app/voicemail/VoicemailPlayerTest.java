package app.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.Message2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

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
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        ServerUrls.setHost(RuntimeEnvironment.getApplication(), backend.getHostAndPort());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws InterruptedException {
        // the history unregisters from the database, and its fetches post before the looper is reset
        host.destroy();
        VoxoxApp.getInstance().getWorkerPool().shutdown();
        VoxoxApp.getInstance().getWorkerPool().awaitTermination(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        DatabaseManager.INSTANCE.resetDatabase(RuntimeEnvironment.getApplication());
        DatabaseManager.INSTANCE.setDatabaseClosed(false);
    }

    /** Signs in, stores voicemail 77, opens the voicemail filter and returns its row's play button. */
    private View voicemailPlayButton() throws Exception {
        new RestfulApis().signIn((status, result) -> { }, "alice@example.com", "secret1");
        DatabaseManager.INSTANCE.saveMessage(new FileMessage.FileBuilder().setMessageType(Message2.MessageType.VOICEMAIL)
                .setId("77").setDirection(Message2.Direction.INBOUND).setFromDid("15552220077").setToDid("15550000000")
                .setBody("").setFileName("vm-77.wav").setLocalTimestamp(3000L).setServerTimestamp(3000L).build());
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = host.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CallHistoryFragment.newInstance(1)).commitNow();
        RecyclerView rows = activity.findViewById(R.id.calls);
        for (int i = 0; i < 100 && (rows.getAdapter().getItemCount() != 1 || rows.getChildCount() == 0
                || !((TextView) rows.getChildAt(0).findViewById(R.id.history_row_name)).getText().toString().contains("2220077")); i++) {
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows.getChildAt(0).findViewById(R.id.MediaPlayer_play);
    }

    private static void clickAndWait(View play) throws InterruptedException {
        play.performClick();
        for (int i = 0; i < 200 && play.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playOnAVoicemailRowDownloadsItFromTheServerAndPlaysIt() throws Exception {
        View play = voicemailPlayButton();
        File file = new File(VoicemailStorage.getVoicemailDirectory(RuntimeEnvironment.getApplication(),
                Message2.MessageType.VOICEMAIL), "vm-77.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        clickAndWait(play);

        assertEquals("RIFF-stand-in-audio 77", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(R.drawable.ic_action_pause, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedDownloadBringsThePlayButtonBackWithItsToast() throws Exception {
        View play = voicemailPlayButton();
        backend.stop();
        // on a device an exception on another thread ends the app
        Throwable[] died = {null};
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died[0] = e);
        clickAndWait(play);
        Thread.sleep(100);
        Thread.setDefaultUncaughtExceptionHandler(null);

        assertNull(died[0]);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prompt_failed_to_download_voicemail),
                ShadowToast.getTextOfLatestToast());
    }
}
