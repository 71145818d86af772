package app.models;

import app.domain.CountryCallRate;
import java.util.ArrayList;
import responses.ApiCallback;

/**
 * Call and SMS rates for a batch of phone numbers.
 */
public class RatesBatchModel extends ApiCallback {

    /**
     * Null until setRates is called. getRates returns that same ArrayList, not a copy.
     */
    private ArrayList<CountryCallRate> rates;

    public void setRates(final ArrayList<CountryCallRate> rates) {
        this.rates = rates;
    }

    public ArrayList<CountryCallRate> getRates() {
        return rates;
    }
}
