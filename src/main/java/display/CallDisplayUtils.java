package display;

import android.content.Context;
import android.text.TextUtils;

import com.belrorix.cloudphone.R;

import java.util.List;

import app.domain.CallContact;

/**
 * Text for calls with several parties.
 */
public final class CallDisplayUtils {

    private CallDisplayUtils() {
    }

    /**
     * The parties' names joined with commas, e.g. "Ann, Bob"; an unnamed party shows as unknown.
     */
    public static String formatCallerNames(List<CallContact> contacts, Context context) {
        StringBuilder names = new StringBuilder();
        // A null or empty list gives an empty string.
        if (contacts != null) {
            for (CallContact contact : contacts) {
                // The separator goes only between names, never before the first.
                if (names.length() > 0) {
                    names.append(", ");
                }
                // An empty name shows as unknown, the same as a null one.
                names.append(TextUtils.isEmpty(contact.getName())
                        ? context.getString(R.string.contact_unknown_name) : contact.getName());
            }
        }
        return names.toString();
    }
}
