/*
 * Reads a time reply into a TimeResponseModel, storing the response text and the time value once
 * the base handler declines them.
 */
package app.parsers;

import app.models.TimeResponseModel;

public class TimeResponseParser extends AbstractResponseHandler<TimeResponseModel> {

    @Override
    protected void createResponse() {
        response = new TimeResponseModel();
    }

    @Override
    public boolean handleElement(final String localName) {
        boolean caught = super.handleElement(localName);

        if (caught) {
            return caught;
        }

        caught = true;

        if ("response".equalsIgnoreCase(localName)) {
            response.setResponse(getBuffer().toString());
        } else if ("time".equalsIgnoreCase(localName)) {
            // Long.decode also accepts hex and octal, so "0x1F" gives 31 and "010" gives 8; other
            // text throws NumberFormatException.
            response.setTime(Long.decode(getBuffer().toString()));
        } else {
            caught = false;
        }

        reset();
        return caught;
    }
}
