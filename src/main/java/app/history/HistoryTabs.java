package app.history;

/**
 * The tabs of the call history section. A tab travels in intents as its ordinal (the "startTab"
 * extra), so the order is part of the contract.
 */
public final class HistoryTabs {

    /**
     * New tabs go last so that existing ordinals keep naming the same tab.
     */
    public enum HistoryFilter {
        ALL,
        VOICEMAIL,
        RECORDED_CALLS
    }

    private HistoryTabs() {
    }
}
