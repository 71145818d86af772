/*
 * Publishes the contact whose id was last passed to observeResults. It reloads that contact on the
 * worker pool when the id is set, when a database change arrives, and after search toggles a
 * starring successfully. The id lives in one shared field, so the most recent caller of
 * observeResults decides which contact every observer receives.
 */
package com.belrorix.voxox.ui.contacts;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belrorix.voxox.internal.VoxoxApp;

import app.database.DatabaseManager;
import app.domain.Contact;
import app.ui.ContactManager;

/**
 * Process-wide singleton that listens for database changes and republishes a single contact for
 * the current contact id.
 */
public enum ContactSearch implements DatabaseManager.DataListener {
    INSTANCE;

    private final MutableLiveData<Contact> results = new MutableLiveData<Contact>() { };

    /**
     * Written by observeResults and read by loadResults on a worker thread; it stays null until
     * the first observeResults call.
     */
    private String contactId;

    public void register() {
        DatabaseManager.INSTANCE.addListener(this);
    }

    public void unregister() {
        DatabaseManager.INSTANCE.removeListener(this);
    }

    public void search(String contactId) {
        VoxoxApp.getInstance().getWorkerPool().execute(() -> searchIfValid(contactId));
    }

    /**
     * Toggles the starred flag of the given contact. When ContactManager reports true, the contact
     * stored in contactId is reloaded, which need not be the one toggled.
     */
    private void searchIfValid(String contactId) {
        if (ContactManager.INSTANCE.toggleStarred(contactId)) {
            refresh();
        }
    }

    @Override
    public void onDataChanged() {
        refresh();
    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    LiveData<Contact> observeResults(String contactId) {
        this.contactId = contactId;
        refresh();
        return results;
    }

    private void refresh() {
        VoxoxApp.getInstance().getWorkerPool().execute(this::loadResults);
    }

    private void loadResults() {
        // Copied once so the emptiness check and the lookup use the same id even if observeResults
        // changes the field meanwhile.
        String contactId = this.contactId;
        // An empty or null id leaves the last published value in place.
        if (!TextUtils.isEmpty(contactId)) {
            results.postValue(ContactManager.INSTANCE.getContact(contactId));
        }
    }
}
