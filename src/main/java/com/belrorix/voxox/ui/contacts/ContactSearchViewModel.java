/*
 * Thin ViewModel over the ContactSearch singleton. It subscribes the singleton to database changes
 * while alive, and observeResults sets the shared contact id and returns the one results LiveData
 * that all instances share.
 */
package com.belrorix.voxox.ui.contacts;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.domain.Contact;

public class ContactSearchViewModel extends AndroidViewModel {

    public ContactSearchViewModel(Application application) {
        super(application);
        ContactSearch.INSTANCE.register();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        ContactSearch.INSTANCE.unregister();
    }

    LiveData<Contact> observeResults(String contactId) {
        return ContactSearch.INSTANCE.observeResults(contactId);
    }
}
