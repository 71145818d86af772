package domain;

import app.domain.SenderIdList;

/**
 * The account's sender ids and the one in use, as the settings screen shows them.
 */
public class SenderIdState {

    private final SenderIdList senderIds;
    private final String selectedId;

    /**
     * Both are kept as passed, with no copy and no check that selectedId is in the list.
     */
    public SenderIdState(SenderIdList senderIds, String selectedId) {
        this.senderIds = senderIds;
        this.selectedId = selectedId;
    }

    public SenderIdList getSenderIds() {
        return senderIds;
    }

    public String getSelectedId() {
        return selectedId;
    }
}
