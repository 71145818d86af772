/*
 * Lists the device's ringtones as JSON and plays one at a time through a single MediaPlayer field.
 * playRingtone stops and releases any current player before creating a new one, and stopRingtone
 * releases and clears it, so the field holds either nothing or the one active player.
 */
package app.ui;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.belrorix.voxox.internal.VoxoxApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingtonePlayer {

    private MediaPlayer mp;

    /**
     * Each item has ringtoneName and ringtoneUri keys; JSONException can come from put.
     */
    public JSONArray getRingtones() throws JSONException {
        final RingtoneManager ringtoneManager = new RingtoneManager(VoxoxApp.getInstance());
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        final JSONArray list = new JSONArray();
        final Cursor ringtoneCursor = ringtoneManager.getCursor();
        // A null cursor gives an empty array; a non-null cursor is closed after reading.
        if (ringtoneCursor != null) {
            if (ringtoneCursor.moveToFirst()) {
                do {
                    final String name = ringtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                    // The playable URI is the URI column, a slash, then the id column; a base B
                    // with id 42 gives B/42.
                    final String ringtoneURI = ringtoneCursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + ringtoneCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                    final JSONObject data = new JSONObject();
                    data.put("ringtoneName", name);
                    data.put("ringtoneUri", ringtoneURI);
                    list.put(data);
                } while (ringtoneCursor.moveToNext());
            }
            ringtoneCursor.close();
        }
        return list;
    }

    public boolean playRingtone(final String ringtone) {
        // create returns null if the URI cannot be played; the previous player is stopped and
        // released first.
        stopRingtone();
        mp = MediaPlayer.create(VoxoxApp.getInstance(), Uri.parse(ringtone));
        if (mp != null) {
            // Playback starts only when create succeeded; on failure mp stays null and false is
            // returned.
            mp.start();
            return true;
        } else {
            return false;
        }
    }

    public void stopRingtone() {
        if (mp != null) {
            mp.stop();
            // mp is cleared after release, so stopping twice does nothing.
            mp.release();
            mp = null;
        }
    }
}
