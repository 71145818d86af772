package app.parsers;

import org.json.JSONObject;

import responses.ApiCallback;

/**
 * Parser for the JSON answers of the client API: {"status": "success"|"failure", "message": ..,
 * "code": ..}. Only the common status fields are read.
 */
public class JsonResponseParser extends AbstractResponseHandler<ApiCallback> {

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
        applyStatus(json, response);
    }

    /**
     * Shared with MergeResponseParser so both answers fill the status fields the same way. Status
     * and message are always written, even when empty.
     */
    static void applyStatus(final JSONObject json, final ApiCallback target) {
        target.setStatus(JsonHelper.getStringOrEmpty("status", json));
        target.setMessage(JsonHelper.getStringOrEmpty("message", json));
        final String code = JsonHelper.getStringOrEmpty("code", json);
        // An empty code is not written, so the target keeps whatever code it already held.
        if (!code.isEmpty()) {
            target.setCode(code);
        }
    }
}
