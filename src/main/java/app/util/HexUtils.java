/*
 * Converts text to lowercase hex of its UTF-8 bytes and back, two hex digits per byte.
 */
package app.util;

import java.nio.charset.StandardCharsets;

/**
 * Text to and from its UTF-8 bytes written as hex digits.
 */
public final class HexUtils {

    private HexUtils() {
    }

    public static String stringToHex(String value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            // The & 0xff stops negative bytes from being sign-extended. For example, "é" is UTF-8
            // bytes C3 A9 and gives "c3a9".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String hexToString(String hex) {
        // An odd-length input drops its last digit. A non-hex pair throws NumberFormatException
        // from parseInt.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
