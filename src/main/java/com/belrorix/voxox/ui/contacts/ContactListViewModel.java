/*
 * Screen-facing wrapper around the shared ContactListRepository: creating it subscribes the
 * repository to database changes, and clearing it unsubscribes. Every instance reads and sets the
 * same singleton filter and list, so a filter set from one screen is seen by all.
 */
package com.belrorix.voxox.ui.contacts;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import app.search.ContactSuggestion;

public class ContactListViewModel extends AndroidViewModel {
    public ContactListViewModel(Application application) {
        super(application);
        ContactListRepository.INSTANCE.register();
    }

    LiveData<List<ContactSuggestion>> observeContacts() {
        return ContactListRepository.INSTANCE.getContactList();
    }

    MessageStore.FilterType getFilterType() {
        return ContactListRepository.INSTANCE.getFilterType();
    }

    void setFilter(ContactListRepository.ContactFilter contactFilter) {
        ContactListRepository.INSTANCE.setFilter(contactFilter);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        ContactListRepository.INSTANCE.unregister();
    }
}
