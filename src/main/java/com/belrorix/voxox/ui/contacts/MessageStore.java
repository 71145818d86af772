package com.belrorix.voxox.ui.contacts;

/**
 * The contact filters the contacts list offers.
 */
final class MessageStore {

    enum FilterType {
        ALL,
        FAVORITE
    }

    private MessageStore() {
    }
}
