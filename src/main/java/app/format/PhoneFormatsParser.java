/*
 * Loads numbering-plan entries from an XML resource once, in the constructor, then answers lookups
 * against them. Each public method goes through find, which picks an entry either by two-letter
 * country code or by the longest prefix the number's digits start with. format then pours the
 * national digits into that entry's pattern. The entry list is filled only in the constructor and
 * is only read afterward.
 */
package app.format;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads res/xml/phoneformats: one &lt;format country=".." prefix=".." pattern=".." type=".."/&gt; per
 * numbering plan. A number matches the entry with the longest prefix it starts with; a two-letter
 * country code matches its entry. In a pattern each '#' takes the next digit of the national part.
 */
public class PhoneFormatsParser {

    public enum FormatType { NANP, INTERNATIONAL, UNKNOWN }

    private static final class Entry {
        String country;
        String prefix;
        String pattern;
        FormatType type;
    }

    private final List<Entry> entries = new ArrayList<>();

    public PhoneFormatsParser(XmlResourceParser parser) {
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "format".equals(parser.getName())) {
                    Entry entry = new Entry();
                    entry.country = parser.getAttributeValue(null, "country");
                    entry.prefix = parser.getAttributeValue(null, "prefix");
                    entry.pattern = parser.getAttributeValue(null, "pattern");
                    String type = parser.getAttributeValue(null, "type");
                    // A type attribute that is not an exact FormatType name makes valueOf throw,
                    // which lands in the catch below and empties the whole list, not just this
                    // entry.
                    entry.type = type == null ? FormatType.UNKNOWN : FormatType.valueOf(type);
                    entries.add(entry);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // After any parse failure no entries are kept, so every later lookup finds nothing.
            entries.clear();
        } finally {
            parser.close();
        }
    }

    /** The pattern of the matching entry, or "" when none matches. */
    public String findPattern(String number) {
        Entry entry = find(number);
        return entry == null ? "" : entry.pattern;
    }

    public FormatType findFormatType(String number) {
        Entry entry = find(number);
        return entry == null ? FormatType.UNKNOWN : entry.type;
    }

    /** The number laid out on its pattern; unchanged when nothing matches or digits don't fit. */
    public String format(String number) {
        Entry entry = find(number);
        if (entry == null || number == null) {
            return number;
        }
        String digits = number.replaceAll("[^0-9]", "");
        String prefixDigits = entry.prefix.replaceAll("[^0-9]", "");
        // Example: prefix "+1", pattern "(###) ###-####", number "+1 555 010 2030": the digits
        // "15550102030" lose their leading "1", leaving ten digits that fill the ten '#' to give
        // "(555) 010-2030".
        if (digits.startsWith(prefixDigits)) {
            digits = digits.substring(prefixDigits.length());
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (char c : entry.pattern.toCharArray()) {
            if (c == '#') {
                if (next >= digits.length()) {
                    return number;
                }
                out.append(digits.charAt(next++));
            } else {
                out.append(c);
            }
        }
        // Leftover digits also give back the input, so eleven national digits on that ten-'#'
        // pattern are returned unformatted rather than cut short.
        return next == digits.length() ? out.toString() : number;
    }

    private Entry find(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Only the first character is checked for a letter; the input is lower-cased but entry
        // countries are compared as written, so they match only when lower case in the XML.
        if (number.length() == 2 && Character.isLetter(number.charAt(0))) {
            for (Entry entry : entries) {
                if (number.toLowerCase(Locale.US).equals(entry.country)) {
                    return entry;
                }
            }
            return null;
        }
        String digits = "+" + number.replaceAll("[^0-9]", "");
        Entry best = null;
        for (Entry entry : entries) {
            // Prefixes are compared against "+" plus the bare digits; with entries "+1" and
            // "+1809", "+1 809 555 0100" picks "+1809", and on equal length the earlier entry
            // wins.
            if (digits.startsWith(entry.prefix) && (best == null || entry.prefix.length() > best.prefix.length())) {
                best = entry;
            }
        }
        return best;
    }
}
