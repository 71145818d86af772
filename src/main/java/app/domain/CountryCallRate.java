/*
 * Models one rate entry for a destination, created only through CountryCallRateBuilder because the
 * constructor is private. build turns null text fields, except destinationNumber, into empty
 * strings, so the getters and label methods see "" for absent values. getRateDescription and
 * getPriceLabel turn the price into user-facing text using string resources reached through the
 * application instance. isStale judges freshness from the timestamp set on the builder.
 */
package app.domain;

import android.content.Context;
import android.text.TextUtils;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import app.ui.SessionManager2;
import app.util.CurrencyFormatter;

public class CountryCallRate {
    /**
     * Unlike the other text fields, build leaves this null when it is unset.
     */
    private final String destinationNumber;

    /**
     * isCallRate compares this with RateType ordinals, so with the enum as declared, 1 means a
     * call rate.
     */
    private final int type;
    private final String destination;
    private final String country;
    private final String countryCode;
    private final String region;
    private final String price;
    private final String discountMinutes;
    private final String discountPercent;
    private final boolean forbidden;
    /**
     * Milliseconds, compared with System.currentTimeMillis in isStale. Left unset it is 0, which
     * makes the rate stale at once.
     */
    private final long timestamp;

    /**
     * Formats the price with CurrencyFormatter into the call-rate string resource. When the rate
     * is forbidden, the whole text is replaced by the blocked string in parentheses, so a
     * forbidden rate shows no price.
     */
    public String getRateDescription() {
        final String priceString = CurrencyFormatter.formatPriceString(getPrice());
        String result = String.format(getContext().getString(R.string.info_country_callrate), priceString);
        if (isForbidden()) {
            result = resourceInParens(R.string.info_country_blocked);
        }
        return result;
    }
    /**
     * Returns a label only for a free rate; any non-zero price gives "".
     */
    public String getPriceLabel() {
        String result = "";
        // Throws NumberFormatException on an unparsable price. An empty price, which build puts in
        // place of a null price, gives "".
        if (TextUtils.isEmpty(getPrice())) {
            return result;
        }
        final float priceValue = Float.parseFloat(getPrice());
        // Only an exact zero gets a label. For example, "0.00" parses to 0 and yields the
        // session's zero-rate label in parentheses, while "0.05" returns "". An empty zero-rate
        // label also gives "".
        if (priceValue == 0) {
            final String zeroRateLabel = SessionManager2.INSTANCE.getZeroRateLabel(getContext());
            if (!TextUtils.isEmpty(zeroRateLabel)) {
                result = parenthesize(zeroRateLabel);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();

        // Prints every field except the timestamp; destinationNumber prints as null when unset.
        sb.append(" { DestinationNumber: ").append(getDestinationNumber()).append("} ");
        sb.append(" { Type: ").append(getType()).append("} ");
        sb.append(" { Destination: ").append(getDestination()).append("} ");
        sb.append(" { Country: ").append(getCountry()).append("} ");
        sb.append(" { CountryCode: ").append(getCountryCode()).append("} ");
        sb.append(" { Region: ").append(getRegion()).append("} ");
        sb.append(" { Price: ").append(getPrice()).append("} ");
        sb.append(" { DiscountMinutes: ").append(getDiscountMinutes()).append("} ");
        sb.append(" { DiscountPercent: ").append(getDiscountPercent()).append("} ");
        sb.append(" { Forbidden: ").append(isForbidden()).append("} ");

        return sb.toString();
    }
    /**
     * Private, so build is the only way in. Fields are copied as they stand in the builder at that
     * moment.
     */
    private CountryCallRate(CountryCallRateBuilder builder) {
        destinationNumber = builder.destinationNumber;

        type = builder.type;
        destination = builder.destination;
        country = builder.country;
        countryCode = builder.countryCode;
        region = builder.region;
        price = builder.price;
        discountMinutes = builder.discountMinutes;
        discountPercent = builder.discountPercent;
        forbidden = builder.forbidden;
        timestamp = builder.timestamp;
    }
    /**
     * Uses the application-wide instance as the Context, so callers of the label methods need not
     * pass one.
     */
    private Context getContext() {
        return VoxoxApp.getInstance();
    }
    private String resourceInParens(int resId) {
        return parenthesize(getContext().getString(resId));
    }
    /**
     * Wraps a label in parentheses; a null or empty label yields "()".
     */
    private static String parenthesize(String inputLabel) {
        return "(" + (TextUtils.isEmpty(inputLabel) ? "" : inputLabel) + ")";
    }
    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDestination() {
        return destination;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public String getDiscountMinutes() {
        return discountMinutes;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getPrice() {
        return price;
    }

    public String getRegion() {
        return region;
    }

    public int getType() {
        return type;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    /**
     * A rate is stale once more than four days have passed since its timestamp: 1000 × 60 × 60 ×
     * 24 × 4 = 345,600,000 ms. Exactly four days still counts as fresh because the test is
     * strictly greater. The 1000L keeps the product in long arithmetic.
     */
    public boolean isStale() {
        return ((System.currentTimeMillis() - timestamp) > 1000L * 60 * 60 * 24 * 4);
    }

    /**
     * Compares the raw type with the ordinal of RATE_TYPE_CALL, so reordering RateType changes
     * which stored numbers count as call rates.
     */
    public boolean isCallRate() {
        return RateType.RATE_TYPE_CALL.ordinal() == type;
    }
    /**
     * Declaration order matters: NONE is 0, RATE_TYPE_CALL is 1 and RATE_TYPE_SMS is 2, and
     * isCallRate depends on these ordinals.
     */
    public enum RateType {
        NONE, RATE_TYPE_CALL, RATE_TYPE_SMS;
    }

    /**
     * Collects values through chained setters, each returning this. Primitives left unset default
     * to type 0, forbidden false and timestamp 0.
     */
    public static class CountryCallRateBuilder {
        private String destinationNumber;

        private int type;
        private String destination;
        private String country;
        private String countryCode;
        private String region;
        private String price;
        private String discountMinutes;
        private String discountPercent;
        private boolean forbidden;
        private long timestamp;

        /**
         * Replaces nulls with "" in the builder's own fields before construction, so the builder
         * is changed as a side effect. destinationNumber, type, forbidden and timestamp are left
         * untouched.
         */
        public CountryCallRate build() {
            if (destination == null) { destination =""; };
            if (country == null) { country =""; };
            if (countryCode == null) { countryCode =""; };
            if (region == null) { region =""; };
            if (price == null) { price =""; };
            if (discountMinutes == null) { discountMinutes =""; };
            if (discountPercent == null) { discountPercent =""; };
            return new CountryCallRate(this);
        }

        public CountryCallRateBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public CountryCallRateBuilder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public CountryCallRateBuilder setDestination(String destination) {
            this.destination = destination;
            return this;
        }

        public CountryCallRateBuilder setDestinationNumber(String destinationNumber) {
            this.destinationNumber = destinationNumber;
            return this;
        }

        public CountryCallRateBuilder setDiscountMinutes(String discountMinutes) {
            this.discountMinutes = discountMinutes;
            return this;
        }

        public CountryCallRateBuilder setDiscountPercent(String discountPercent) {
            this.discountPercent = discountPercent;
            return this;
        }

        public CountryCallRateBuilder setForbidden(boolean forbidden) {
            this.forbidden = forbidden;
            return this;
        }

        public CountryCallRateBuilder setPrice(String price) {
            this.price = price;
            return this;
        }

        public CountryCallRateBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        public CountryCallRateBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public CountryCallRateBuilder setType(int type) {
            this.type = type;
            return this;
        }
    }
}
