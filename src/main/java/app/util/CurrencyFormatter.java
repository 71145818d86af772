package app.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Rates come from the backend as plain decimal strings in US dollars.
 */
public final class CurrencyFormatter {

    private CurrencyFormatter() {
    }

    /** "0.019" gives "$0.019", "1" gives "$1.00"; text that is no number is returned as it is. */
    public static String formatPriceString(String price) {
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setMinimumFractionDigits(2);
            // Two to four fraction digits: "0.019" keeps three, "1" pads to "$1.00", and "0.12349"
            // rounds to "$0.1235".
            format.setMaximumFractionDigits(4);
            return format.format(new BigDecimal(price.trim()));
        } catch (RuntimeException e) {
            return price;
        }
    }
}
