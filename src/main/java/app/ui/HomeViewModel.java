/*
 * Ties HomeRepository registration to this ViewModel's lifetime, registering in the constructor
 * and unregistering in onCleared, and hands observers the repository's SenderIdState LiveData.
 */
package app.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import domain.SenderIdState;
import repository.HomeRepository;

public class HomeViewModel extends AndroidViewModel {

    public HomeViewModel(Application application) {
        super(application);
        HomeRepository.INSTANCE.register();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        HomeRepository.INSTANCE.unregister();
    }

    public LiveData<SenderIdState> getLiveData() {
        return HomeRepository.INSTANCE.getLiveData();
    }
}
