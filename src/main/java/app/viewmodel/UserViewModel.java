/*
 * The LiveData subclass starts a profile load in onActive, so an observer that becomes active
 * triggers a fresh load. reload can also be called directly. Each loaded result replaces the value
 * through setValue.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.ooi.verbose.User;

/** The signed-in user (null when signed out), loaded again whenever an observer becomes active. */
public class UserViewModel extends AndroidViewModel {

    /**
     * onActive runs when the number of active observers goes from zero to one, not once for each
     * observer.
     */
    private final MutableLiveData<User> user = new MutableLiveData<User>() {
        @Override
        protected void onActive() {
            reload();
        }
    };

    public UserViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<User> getUser() {
        return user;
    }

    public void reload() {
        new OAX(getApplication()).communityX().user().loadProfile().async(user::setValue);
    }
}
