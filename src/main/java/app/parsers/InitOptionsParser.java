package app.parsers;

import responses.ApiCallback;

/**
 * Parser for the {@code getInitOptions} call.
 */

public final class InitOptionsParser extends AbstractResponseHandler<ApiCallback> {

    /**
     * Built by an XML handler whose only output is the status set by the base handler.
     */
    @Override
    protected void createResponse() {
        response = new ApiCallback();
    }

    @Override
    public boolean handleElement(final String localName) {
        // Base elements (status and similar) are handled there first; their result is returned
        // unchanged.
        boolean caught = super.handleElement(localName);
        if (caught) {
            return caught;
        }

        // of the other elements only the method element counts as handled
        caught = "getInitOptions".equalsIgnoreCase(localName);
        reset();
        return caught;
    }


}
