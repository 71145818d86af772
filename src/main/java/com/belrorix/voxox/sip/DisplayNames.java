package com.belrorix.voxox.sip;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the parts of a SIP contact such as {@code "Jane" <sip:1000@host>} and picks the name to
 * show for it.
 */
public final class DisplayNames {
    /**
     * The groups are: 1, the display name before '<', with quotes dropped; 2, the user part after
     * an optional sip: or sips:; 3, the domain after '@'. Anything after ';' is ignored. For
     * example, "Jane" <sip:1000@host;x=y> gives Jane, 1000 and host.
     */
    private static final Pattern CONTACT = Pattern.compile(
            "^\\s*(?:\"?([^\"<]*?)\"?\\s*(?=<))?<?(?:sips?:)?([^@>;]*)(?:@([^>;]*))?[^>]*>?\\s*$");

    private DisplayNames() {
    }

    public static final class CallerInfo {
        public String displayName = "";
        public String userName = "";
        public String domain = "";
    }

    public static CallerInfo parse(String contact) {
        CallerInfo info = new CallerInfo();
        if (!TextUtils.isEmpty(contact)) {
            Matcher m = CONTACT.matcher(contact);
            if (m.matches()) {
                info.displayName = m.group(1) == null ? "" : m.group(1).trim();
                info.userName = m.group(2) == null ? "" : m.group(2).trim();
                info.domain = m.group(3) == null ? "" : m.group(3).trim();
            } else {
                // A contact the pattern does not match is kept whole as the user name.
                info.userName = contact;
            }
        }
        return info;
    }

    /**
     * The contact's display name, else its user part, else the contact as given.
     */
    public static String formatDisplayName(String contact) {
        CallerInfo info = parse(contact);
        if (!TextUtils.isEmpty(info.displayName)) {
            return info.displayName;
        }
        if (!TextUtils.isEmpty(info.userName)) {
            return info.userName;
        }
        // Reached for a null or empty contact, or when both parsed parts are empty.
        return contact == null ? "" : contact;
    }

    public static String fromRemoteContact(String remoteContact) {
        return formatDisplayName(remoteContact);
    }
}
