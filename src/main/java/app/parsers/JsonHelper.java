/*
 * Static lookups on org.json objects that return a fallback (empty string, zero or null) instead
 * of throwing JSONException; the object or array passed in must not be null.
 */
package app.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link JSONObject} helper class.
 */
public class JsonHelper {
    public static String getStringOrEmpty(final String key, final JSONObject jsonObject) {
        String text = "";
        try {
            text = jsonObject.getString(key);
        } catch (JSONException e) {

        }
        // The JSON text "null" is treated as missing, so callers get "" for it as well.
        if (text.equals("null"))
            text = "";
        return text;
    }

    public static int getIntOrZero(final String key, final JSONObject jsonObject) {
        int number = 0;
        try {
            number = jsonObject.getInt(key);
        } catch (JSONException e) {

        }
        return number;
    }

    public static JSONArray getArray(final String key, final JSONObject jsonObject) {
        return jsonObject.optJSONArray(key);
    }

    public static JSONObject getObjectAt(final int index, final JSONArray jsonArray) {
        try {
            // Returns null when the index is out of range or the entry there is not an object.
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }

    }

    public static JSONObject getObject(final String key, final JSONObject jsonObject) {
        return jsonObject.optJSONObject(key);
    }
}
