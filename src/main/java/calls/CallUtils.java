/*
 * Static helpers for call data the server sends: they take the number out of a push call's SIP
 * address, read the three-digit response code or the HTTP listener id out of a details string, and
 * turn a SipCall into a CallContact with its looked-up name and avatar. The readers of the code
 * share getCode, which treats null details as empty and reports a missing code as -1.
 */
package calls;

import android.text.TextUtils;

import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.sip.DisplayNames;
import com.belrorix.voxox.sip.SipCall;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.domain.CallContact;
import app.ui.AvatarManager;
import app.ui.ContactManager;

/**
 * Reads call details the server sends (push SIP addresses, "code=…" response details) and builds
 * the parties shown for a call.
 */
public final class CallUtils {
    private static final Pattern CODE = Pattern.compile("code=(\\d{3})");
    private static final Pattern HTTP_LISTENER_ID = Pattern.compile("httpListenerId=([^;&,\\s]+)");

    private CallUtils() {
    }

    /**
     * The number in a push call's SIP address, e.g. "pushcall15551234567@host" gives "15551234567".
     */
    public static String extractPhoneNumber(String sipAddress) {
        // Null or empty input gives an empty string, not null.
        if (TextUtils.isEmpty(sipAddress)) {
            return "";
        }
        // Every "pushcall" in the address is removed before parsing, and only the user part is
        // kept.
        return DisplayNames.parse(sipAddress.replace("pushcall", "")).userName;
    }

    public static void addCallContact(ArrayList<CallContact> list, SipCall call) {
        if (call == null) {
            return;
        }
        String number = call.getPhoneNumber();
        // No lookup is made for an empty number; then the name is the number itself and the avatar
        // is null.
        PhoneNumber phoneNumber = TextUtils.isEmpty(number) ? null : ContactManager.INSTANCE.lookupPhoneNumber(number);
        String name = phoneNumber != null && !TextUtils.isEmpty(phoneNumber.getName()) ? phoneNumber.getName() : number;
        list.add(new CallContact(name, number, phoneNumber == null ? null
                : AvatarManager.INSTANCE.getContactAvatarForNumber(phoneNumber, AvatarManager.AvatarStyle.Transparent)));
    }

    /**
     * 1 for a redirection (3xx), 0 for any other response code, -1 when the details carry none.
     */
    public static int getResponseKind(String details) {
        int code = getCode(details);
        if (code < 0) {
            return -1;
        }
        // For example "code=302" gives 1 and "code=486" gives 0.
        return code >= 300 && code < 400 ? 1 : 0;
    }

    public static String extractHttpListenerId(String details) {
        // The id runs up to the next semicolon, ampersand, comma or whitespace, so
        // "httpListenerId=ab12;x" gives "ab12"; null details or no match give null.
        Matcher m = HTTP_LISTENER_ID.matcher(details == null ? "" : details);
        return m.find() ? m.group(1) : null;
    }

    public static boolean isProvisionalResponse(String details) {
        int code = getCode(details);
        // Details with no code give -1, so they never count as provisional.
        return code >= 100 && code < 200;
    }

    private static int getCode(String details) {
        Matcher m = CODE.matcher(details == null ? "" : details);
        // Only the first match counts and only three digits are read, so "code=4861" reads as 486.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }
}
