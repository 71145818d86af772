/*
 * Builds a BasicResponseModel and leaves every element to the base handler, adding no fields of
 * its own.
 */
package app.parsers;

import app.models.BasicResponseModel;

public class BasicResponseParser extends AbstractResponseHandler<BasicResponseModel> {

    @Override
    protected void createResponse() {
        response = new BasicResponseModel();
    }

    @Override
    public boolean handleElement(final String localName) {
        return super.handleElement(localName);
    }
}
