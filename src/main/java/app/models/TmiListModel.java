/*
 * Holds the text-marketing lists; setter setTmiLists and getter getTmiList work on the same list.
 */
package app.models;

import app.domain.Tmi;
import java.util.List;
import responses.ApiCallback;

/**
 * The company's text-marketing lists.
 */
public class TmiListModel extends ApiCallback {

    private List<Tmi> tmiList;

    public void setTmiLists(final List<Tmi> tmiList) {
        this.tmiList = tmiList;
    }

    public List<Tmi> getTmiList() {
        return tmiList;
    }
}
