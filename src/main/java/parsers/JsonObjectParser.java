package parsers;

import org.json.JSONObject;

import app.parsers.AbstractResponseHandler;
import responses.ApiCallback;

/**
 * Parser for answers whose JSON object is read by the caller itself (company user options, view
 * attributes). The answer counts as successful unless it carries a status of its own.
 */
public final class JsonObjectParser extends AbstractResponseHandler<ApiCallback> {

    @Override
    protected void createResponse() {
        response = new ApiCallback();
    }

    @Override
    public boolean isJsonRequired() {
        return true;
    }

    @Override
    public void applyJson(final JSONObject json) {
        // A missing "status" reads as "success", so any object without one passes isSuccessful().
        // A missing message or code stays null.
        response.setStatus(json.optString("status", "success"));
        response.setMessage(json.optString("message", null));
        response.setCode(json.optString("code", null));
    }
}
