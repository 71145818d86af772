/*
 * Extracts a web view token. Once a getWebViewToken element has opened, the text of each later
 * response element is stored as the token instead of going to the base handler.
 */
package app.parsers;

import app.models.WebViewTokenModel;

import org.xml.sax.Attributes;

public final class WebViewTokenParser extends AbstractResponseHandler<WebViewTokenModel> {

    /**
     * Set by startElement and never cleared. Before it is set, any response element is left to
     * super.handleElement.
     */
    private boolean inToken;

    @Override
    protected void createResponse() {
        response = new WebViewTokenModel();
    }

    @Override
    public boolean handleElement(final String localName) {
        boolean caught;
        if ("response".equalsIgnoreCase(localName) && inToken) {
            caught = true;
            response.setToken(getBuffer().toString());
        } else {
            caught = super.handleElement(localName);
        }
        // Runs on both branches, after the token text has been read.
        reset();

        return caught;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        if ("getWebViewToken".equalsIgnoreCase(localName)) {
            inToken = true;
        }
    }
}
