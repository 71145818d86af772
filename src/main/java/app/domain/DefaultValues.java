package app.domain;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

/**
 * A reach-me (find-me) number to add to the account, with the defaults and error texts of the
 * find-me settings.
 */
public final class DefaultValues {

    private static final int FIND_ME_STATUS_OFF = 0;

    private final String number;
    private final String label;
    private boolean saved;

    public DefaultValues(final String number, final String label) {
        this.number = number;
        this.label = label;
    }

    /**
     * Always 0, the off state, for every caller.
     */
    public static int getFindMeStatus() {
        return FIND_ME_STATUS_OFF;
    }

    /**
     * Text for an error the server gave when a number could not be added.
     */
    public static String getErrorText(final int errorId) {
        // The id follows the text in parentheses, so id 3 gives the error text followed by " (3)".
        return VoxoxApp.getInstance().getString(R.string.error_number_to_add) + " (" + errorId + ")";
    }

    public String getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }

    public void markSaved() {
        saved = true;
    }
}
