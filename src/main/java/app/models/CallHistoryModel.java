/*
 * Holds the call list a history request returns; it stays null until setCalls runs, and getCalls
 * hands back that same list.
 */
package app.models;

import com.belrorix.voxox.internal.datatypes.SimpleCall;
import java.util.List;
import responses.ApiCallback;

/**
 * Calls of a call history request.
 */
public class CallHistoryModel extends ApiCallback {

    private List<SimpleCall> calls;

    public void setCalls(final List<SimpleCall> calls) {
        this.calls = calls;
    }

    public List<SimpleCall> getCalls() {
        return calls;
    }
}
