/*
 * A list of SenderId read from and written to a JSON object whose "senderIds" array holds one
 * object per sender. It picks a default sender and checks whether a number belongs to any sender,
 * using PhoneNumbers.isSameNumber.
 */
package app.domain;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PhoneNumbers;

@Instrumented
public class SenderIdList extends ArrayList<SenderId> {
    /*
        find and return the SenderId that is marked as isDefault
        or if none are marked isDefault, return the first one in the list.
     */
    private SenderId findDefault() {
        SenderId result = null;
        for (Iterator<SenderId> iterator = iterator(); iterator.hasNext(); ) {
            SenderId sid = iterator.next();
            // Keeps the first element as a fallback. The loop stops at the first sender marked
            // default, so with several defaults the earliest wins; an empty list returns null.
            if (null == result) {
                result = sid;
            }
            if (sid.isDefault()) {
                result = sid;
                break;
            }
        }
        return result;
    }

    /**
     * A missing "senderIds" array leaves the list empty. An error partway through keeps the
     * entries already added.
     */
    public static SenderIdList fromJson(String json) {
        SenderIdList result = new SenderIdList();
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray senderIds = jsonObj.getJSONArray("senderIds");
            int len = senderIds.length();
            JSONObject item;
            for (int ii =0; ii < len; ii++) {
                item = senderIds.optJSONObject(ii);
                result.add(
                    SenderId.fromJson(null == item ? item.toString() : JSONObjectInstrumentation.toString(item))
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each element is stored under "senderIds" as the object from SenderId.toJson, which is the
     * shape fromJson reads.
     */
    private JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            for (Iterator<SenderId> iterator = iterator(); iterator.hasNext(); ) {
                arr.put(iterator.next().toJson());
            }
            result.put("senderIds", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "" for an empty list; otherwise it returns the source account number of the sender
     * chosen by findDefault.
     */
    public String getDefaultDid() {
        final SenderId sid = findDefault();
        return sid != null ? sid.getSrcCompanyAccount().getDid() : "";
    }

    /**
     * Uses PhoneNumbers.isSameNumber rather than String.equals, so that method decides what counts
     * as a match. It stops at the first match, and an empty list gives false.
     */
    public boolean containsDid(String did) {
        boolean result = false;
        for (Iterator<SenderId> iterator = iterator(); iterator.hasNext(); ) {
            SenderId sid = iterator.next();
            if (PhoneNumbers.isSameNumber(sid.getDid(), did)) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Serializes the whole list in the shape fromJson reads.
     */
    public String toJsonString() {
        JSONObject json = toJson();
        return null == json ? json.toString() : JSONObjectInstrumentation.toString(json);
    }
}
