/*
 * Builds RateListItem objects from a rate list answer. Every closing element goes to the base
 * handler first. Only those it leaves unhandled set the pending destination, country code or
 * price, and a closing "key_" element turns the three current values into an item.
 */
package parsers;

import java.util.ArrayList;
import java.util.List;

import app.models.RateListModel;
import app.parsers.AbstractResponseHandler;
import domain.RateListItem;

/**
 * Parser for the rate list: one key_N entry per destination with destination, countryCode and
 * price.
 */
public final class RateListParser extends AbstractResponseHandler<RateListModel> {

    private final List<RateListItem> rates = new ArrayList<>();
    private String destination;
    private String countryCode;
    private String price;

    @Override
    protected void createResponse() {
        response = new RateListModel();
    }

    @Override
    public boolean handleElement(final String localName) {
        // Unlike the contact and call parsers, the base handler is asked first for every element,
        // including those inside entries.
        boolean handled = super.handleElement(localName);
        if (!handled) {
            handled = true;
            if (localName.contains("key_")) {
                // The item takes whatever the three fields hold when the entry closes.
                rates.add(new RateListItem(destination, countryCode, price));
            } else if ("destination".equalsIgnoreCase(localName)) {
                destination = getBuffer().toString();
            } else if ("countryCode".equalsIgnoreCase(localName)) {
                countryCode = getBuffer().toString();
            } else if ("price".equalsIgnoreCase(localName)) {
                price = getBuffer().toString();
            } else {
                handled = false;
            }
        }
        reset();
        return handled;
    }

    @Override
    public void endDocument() {
        // The rates are handed over at the end of the document, in the order their entries closed.
        response.setRateList(rates);
    }
}
