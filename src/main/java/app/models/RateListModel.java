/*
 * Holds rates by destination; getRateList returns the list passed to setRateList, or null before
 * it runs.
 */
package app.models;

import domain.RateListItem;
import java.util.List;
import responses.ApiCallback;

/**
 * Rates by destination.
 */
public class RateListModel extends ApiCallback {

    private List<RateListItem> rateList;

    public void setRateList(final List<RateListItem> rateList) {
        this.rateList = rateList;
    }

    public List<RateListItem> getRateList() {
        return rateList;
    }
}
