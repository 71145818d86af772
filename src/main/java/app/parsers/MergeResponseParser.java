/*
 * Turns the merge-calls JSON answer into a MergeResponse. createResponse makes the object, then
 * applyJson fills it with the shared status fields through JsonResponseParser.applyStatus and adds
 * the conference id.
 */
package app.parsers;

import org.json.JSONObject;

import responses.MergeResponse;

/**
 * Parser for the merge-calls answer: the common status fields and the conference id.
 */
public final class MergeResponseParser extends AbstractResponseHandler<MergeResponse> {

    @Override
    protected void createResponse() {
        response = new MergeResponse();
    }

    @Override
    public boolean isJsonRequired() {
        return true;
    }

    @Override
    public void applyJson(final JSONObject json) {
        JsonResponseParser.applyStatus(json, response);
        final String conferenceId = JsonHelper.getStringOrEmpty("conferenceId", json);
        // A missing or empty "conferenceId" leaves the response's conference id unset rather than
        // setting an empty string.
        if (!conferenceId.isEmpty()) {
            response.setConferenceId(conferenceId);
        }
    }
}
