/*
 * Thin ViewModel over PhoneLookupRepository. It subscribes the repository to database changes for
 * its lifetime, forwards keys to setKey and exposes the switchMap result list. Every instance
 * shares that list with the single repository.
 */
package com.belrorix.voxox.ui.contacts;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import app.domain.ContactItem;

public class PhoneLookupViewModel extends AndroidViewModel {
    public PhoneLookupViewModel(Application application) {
        super(application);
        PhoneLookupRepository.INSTANCE.register();
    }

    LiveData<List<ContactItem>> observeResults() {
        return PhoneLookupRepository.INSTANCE.getResultList();
    }

    void setKey(String key) {
        PhoneLookupRepository.INSTANCE.setKey(key);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        PhoneLookupRepository.INSTANCE.unregister();
    }
}
