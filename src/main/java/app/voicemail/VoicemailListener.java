package app.voicemail;

import app.database.DatabaseManager;

/**
 * A data listener that follows call, voicemail and recorded-call changes.
 */
public interface VoicemailListener extends DatabaseManager.DataListener {
}
