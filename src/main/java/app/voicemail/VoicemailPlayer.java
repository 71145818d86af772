/*
 * Plays one voicemail or message recording inside a row. A click finds the message and downloads
 * the audio file if it is missing or empty. The file is then played with a MediaPlayer subclass
 * while a seek bar and time labels update every 100 ms. Downloaded files come back through
 * onDownloaded and reach startPlayback through a main-looper Handler, which the stopped flag can
 * block. Audio focus is requested before starting and given up on pause or reset. The proximity
 * sensor's wake lock follows whether audio is playing through the earpiece.
 */
package app.voicemail;

import app.audio.AudioFocusController;
import app.audio.AudioFocusRequest;
import app.audio.PlayerControls;
import app.api.RequestParams;
import app.ui.MessageManager;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.ProximitySensor;
import app.util.TimeUtils;
import app.util.VoicemailStorage;
import app.download.VoicemailDownloadTask;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media.AudioAttributesCompat;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.Message2;

import java.io.File;
import java.io.IOException;

public class VoicemailPlayer implements View.OnClickListener,
    MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, ProximitySensor.ProximityCallback {

    /**
     * Null until a file is ready and again after every reset; onClick uses this to tell a fresh
     * load from a play/pause toggle.
     */
    private VoicemailMediaPlayer mediaPlayer;
    private final ProximitySensor callScreenController;
    private final Activity activity;
    private final View rootView;
    private final SeekBar seekBar;
    private final ProgressBar downloadProgress;
    private final ImageView playButton;
    private final TextView currentTimeLabel;
    private final TextView totalTimeLabel;
    private final String voicemailKey;
    private final Message2.MessageType messageType;
    private AudioFocusController audioFocus;
    /**
     * Set by stopPlayback and cleared when a download starts, so a download that finishes after
     * the player was stopped does not start playback.
     */
    private boolean stopped;

    // Handler triggers callback in UI thread
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (stopped) {
                return;
            }
            // This key must match the one onDownloaded puts in the Bundle.
            String fileName = msg.getData().getString("voicemailFileNameKey");
            startPlayback(fileName);
        }
    };

    // Runnable that is used for playback progress indication
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper and reads mediaPlayer without a null check; resetPlayer
            // removes this callback before clearing the field.
            int duration = mediaPlayer.getDuration();
            // Updating timer display
            long currentDuration = mediaPlayer.getCurrentPosition();
            totalTimeLabel.setText(TimeUtils.formatDurationMillis(duration));
            currentTimeLabel.setText(TimeUtils.formatDurationMillis(currentDuration));
            int progress = TimeUtils.percentage(currentDuration, duration);
            seekBar.setProgress(progress);
            // Posts itself again, so updates go on until resetPlayer removes the callback or the
            // user starts dragging the seek bar.
            handler.postDelayed(this, 100);
        }
    };

    public VoicemailPlayer(Activity activity, View rootView, String voicemailKey, Message2.MessageType messageType) {

        this.activity = activity;
        this.rootView = rootView;
        this.voicemailKey = voicemailKey;
        this.messageType = messageType;

        // Prepare proximity sensor
        callScreenController = new ProximitySensor(this.activity, this, false);
        // Called before any player exists, so the wake lock is updated with earpiece mode false;
        // callScreenController must be assigned before this call.
        updateCallScreen();

        // Initialize UI components
        seekBar = rootView.findViewById(R.id.MediaPlayer_seekbar);
//        same ui for downloading for all items
        downloadProgress = rootView.findViewById(R.id.MediaPlayer_download_progress);
        playButton = rootView.findViewById(R.id.MediaPlayer_play);
        currentTimeLabel = rootView.findViewById(R.id.MediaPlayer_song_current_duration_label);
        totalTimeLabel = rootView.findViewById(R.id.MediaPlayer_song_total_duration_label);

        // Setting on progress bar changed listener
        seekBar.setOnSeekBarChangeListener(this);

        // Must exist before any VoicemailMediaPlayer is built, because that constructor asks it
        // for a focus change listener.
        audioFocus = new AudioFocusController();
    }

    private void releaseAudioFocus() {
        if (audioFocus != null) {
            audioFocus.abandonFocus();
        }
    }

    /**
     * Ends the current playback, stops progress updates, gives up audio focus and restores the
     * idle UI; mediaPlayer is null afterwards on every path.
     */
    private void resetPlayer(final MediaPlayer mp) {
        releaseAudioFocus();
        handler.removeCallbacks(progressUpdater);
        if (mp != null) {
            // A playing VoicemailMediaPlayer goes through its stop override. That override calls
            // back into resetPlayer with the now stopped player, so the second pass takes the
            // reset-and-release branch.
            if (mp.isPlaying() && mp instanceof VoicemailMediaPlayer) {
                mp.stop();
            } else {
                mp.reset();
                mp.release();
            }
        }

        mediaPlayer = null;

        // reset UI
        playButton.setImageResource(R.drawable.ic_action_play);
        seekBar.setProgress(0);
        currentTimeLabel.setText(R.string.info_vm_initial_time);
    }

    /**
     * Finds where the message's audio file lives in local storage, in the directory chosen by the
     * message type.
     */
    private File getVoicemailFile(final Context context, final Message2 message) {
        // Prepare voicemail item
        final File vmDir = VoicemailStorage.getVoicemailDirectory(context, message.getMessageType());
        // The message must be a FileMessage, or this cast throws ClassCastException.
        final FileMessage fileMessage = (FileMessage) message;
        final String voicemailFileName = fileMessage.getFileName();

        // File names with len <= 5 are not valid
        if (vmDir == null || voicemailFileName == null || voicemailFileName.length() <= 5) {
            // Example: a 5-character name such as a.mp3 ends here, while ab.mp3 passes.
            return null;
        }

        // Prepare voicemail file

        return new File(vmDir, fileMessage.getFileName());
    }

    private void preparePlayer(final String fileName) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileName);
            // Blocks until the file is ready; start throws IllegalStateException if called before
            // prepare.
            mediaPlayer.prepare();

            startPlaying();

            // initial update of duration and timer
            seekBar.setProgress(0);
            // A maximum of 100 makes seek bar progress a percentage, which progressUpdater and
            // onStopTrackingTouch both rely on.
            seekBar.setMax(100);
            scheduleProgressUpdates();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Check if we play through earpiece for call screen
        updateCallScreen();
    }

    /**
     * Swaps the download spinner back for the play button, then builds a new player; a null file
     * name only restores the UI.
     */
    private void startPlayback(String fileName) {

        downloadProgress.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);

        if (fileName != null) {
            // Create mediaPlayer
            mediaPlayer = new VoicemailMediaPlayer();
            // Listening to complete song
            mediaPlayer.setOnCompletionListener(this);
            // Prepare player
            preparePlayer(fileName);
        }
    }

    /**
     * Asks for focus only when it is not already held, and reports whether it is held afterwards.
     */
    private boolean requestAudioFocus() {
        if (!audioFocus.hasFocus()) {
            audioFocus.requestFocus(mediaPlayer.getConfig());
        }
        return audioFocus.hasFocus();
    }

    private void startPlaying() {
        // The guard makes repeated calls do nothing while audio is already playing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            requestAudioFocus();
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.ic_action_pause);

        }
    }

    /**
     * Earpiece mode means playing with the speakerphone off; the proximity sensor's wake lock is
     * updated to match.
     */
    private void updateCallScreen() {
        final boolean earpieceMode = isPlayingOnEarpiece();
        callScreenController.updateWakeLock(earpieceMode);
    }

    /**
     * The sensor is destroyed and stopped is set before the reset, so the handler ignores a
     * download result that is still pending.
     */
    public void stopPlayback() {
        callScreenController.destroy();
        stopped = true;
        resetPlayer(mediaPlayer);
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_action_play);
        }
        // Focus is released even if nothing was playing.
        releaseAudioFocus();
    }

    @Override
    public void onClick(View v) {

        // With no player yet, this click loads the file, from storage or by download, instead of
        // toggling playback.
        if (mediaPlayer == null) {

            if (VoicemailStorage.isStorageReadable()) {

                final Message2 message = MessageManager.INSTANCE.getMessageByNumberAndType(voicemailKey, messageType);
                if (message == null) {
                    AppLog.logWarning("VoicemailClickListener", "onClick() - invalid message id = " + voicemailKey + ", type = " + messageType);
                    AnalyticsTracker.getInstance().trackInvalidDevice("VoicemailClickListener", "message key", voicemailKey);
                    DialogHelper.postLongToast(R.string.error_invalid_msg_key);
                    return;
                }

                File vmFile = getVoicemailFile(activity, message);

                // Prepare voicemail file
                if (vmFile == null) {
                    AnalyticsTracker.getInstance().trackInvalidDevice("VoicemailClickListener", "VM file Name", "not found");
                    DialogHelper.postLongToast(R.string.error_wrong_file_name);
                } else if (!vmFile.exists() || vmFile.length() <= 0) { // Check if local file exists
                    if (VoicemailStorage.isStorageWritable()) {

                        downloadProgress.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                        boolean isVoicemail = message.isVoicemail();
                        // The message kind selects the type string passed to the download URL
                        // builder.
                        String type = isVoicemail ? "1" : "3";
                        VoicemailDownloadTask task = new VoicemailDownloadTask(this, vmFile, message, RequestParams.buildMessageDownloadUrl(activity, type, message.getId()));
                        // Cleared just before the download starts, so its onDownloaded result is
                        // allowed to play.
                        stopped = false;
                        task.start();

                    } else {
                        DialogHelper.postLongToast(R.string.error_cannot_play_msg);
                    }
                } else {
                    // create Media player
                    String fileName = vmFile.getAbsolutePath();
                    startPlayback(fileName);
                }

            } else {
                DialogHelper.postLongToast(R.string.error_cannot_play_msg);
            }

        } else {
            // An IllegalStateException from the player here is logged, and the click has no other
            // effect.
            try {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    // The wake lock follows play and pause: it is released on pause and acquired
                    // on resume.
                    callScreenController.releaseWakeLock();
                } else {
                    startPlaying();
                    callScreenController.acquireWakeLock();
                }
            } catch (IllegalStateException e) {
                AppLog.logWarning("VoicemailClickListener", "Media Player - cannot play/pause file : " + e);
            }
            // Check if we play through earpiece for call screen
            updateCallScreen();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished player is no longer playing, so resetPlayer resets and releases it, and the
        // next click starts a full reload.
        resetPlayer(mp);
        callScreenController.releaseWakeLock();
    }

    /**
     * Stops progress updates so they do not move the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            // remove message Handler from updating progress bar
            handler.removeCallbacks(progressUpdater);
            int totalDuration = mediaPlayer.getDuration();
            // Converts the 0 to 100 progress back into a position within the track's duration
            // before seeking.
            int currentPosition = TimeUtils.percentOf(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            mediaPlayer.seekTo(currentPosition);

            // update timer progress again
            scheduleProgressUpdates();
        }
    }

    public boolean isPlayingOnEarpiece() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // False when there is no player or it is paused, whatever the speakerphone state.
        return (mediaPlayer != null) && mediaPlayer.isPlaying() && !audio.isSpeakerphoneOn();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Nothing to in progress changed events
    }

    /**
     * Callback from media download task
     */
    public void onDownloaded(File file, long voicemailId, String fileUrl, Message2.MessageType messageType) {

        // The file name is passed to the main-looper handler instead of starting playback here. A
        // null or empty file only shows an error toast.
        if (file != null) {
            if (file.length() > 0) {
                try {
                    String fileName = file.getAbsolutePath();
                    final Message msg = new Message();
                    final Bundle bundle = new Bundle();
                    bundle.putString("voicemailFileNameKey", fileName);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    DialogHelper.postLongToast(R.string.prompt_failed_to_download_voicemail);
                }
            } else {
                DialogHelper.postLongToast(R.string.prompt_failed_to_download_voicemail_or_file_empty);
            }
        } else {
            DialogHelper.postLongToast(R.string.prompt_failed_to_download_voicemail);
        }
        // The spinner is hidden and the play button shown on every outcome.
        downloadProgress.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProximityChanged(boolean near) {
        // Passes the near flag on to toggle the InCallBlackOut overlay view.
        ProximitySensor.setAlternativeOverlay(activity, rootView.findViewById(R.id.InCallBlackOut), near);
    }

    public void refreshCallScreen() {
        updateCallScreen();
    }

    /**
     * Posts one delayed run, and progressUpdater keeps itself going from there; calling this while
     * a loop is already running would start a second loop.
     */
    public void scheduleProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Player subclass that keeps the outer play button icon in step with play, pause and stop, and
     * carries the audio focus request built for it.
     */
    private class VoicemailMediaPlayer extends MediaPlayer implements PlayerControls {
        private final AudioFocusRequest config;

        @Override
        public void play() {
            super.start();
            playButton.setImageResource(R.drawable.ic_action_pause);
        }

        @Override
        public void pause() {
            super.pause();
            playButton.setImageResource(R.drawable.ic_action_play);
        }

        @Override
        public void stop() {
            super.stop();
            playButton.setImageResource(R.drawable.ic_action_play);
            // Calls back into resetPlayer, so stopping through this method also releases the
            // player and clears the outer field.
            resetPlayer(this);
        }

        @Override
        public void setVolumeLevel(float volumeLevel) {
            super.setVolume(volumeLevel, volumeLevel);
        }

        AudioFocusRequest getConfig() {
            return this.config;
        }

        @Override
        public boolean isPlaying() {
            return super.isPlaying();
        }

        public VoicemailMediaPlayer() {
            // The focus request asks for full gain for speech media, with a focus change listener
            // from the outer audioFocus bound to this player.
            final AudioAttributesCompat attr = new AudioAttributesCompat.Builder().setUsage(AudioAttributesCompat.USAGE_MEDIA).setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH).build();
            this.config = new AudioFocusRequest.AudioFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attr).setOnFocusChangeListener(audioFocus.createFocusChangeListener(this)).build();
        }
    }
}
