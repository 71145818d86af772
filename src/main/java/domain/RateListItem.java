/*
 * Immutable holder for one destination's name, country code and price, each kept as the string it
 * was given.
 */
package domain;

/**
 * The calling rate to one destination.
 */
public final class RateListItem {

    private final String destination;
    private final String countryCode;
    private final String price;

    public RateListItem(final String destination, final String countryCode, final String price) {
        this.destination = destination;
        this.countryCode = countryCode;
        this.price = price;
    }
}
