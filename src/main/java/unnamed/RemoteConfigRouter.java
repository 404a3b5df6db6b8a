/*
 * Wraps Firebase Remote Config behind ServiceWrapper. The FirebaseRemoteConfig instance is held in
 * an ApiErrorHolder and returned by getGInstance. Most calls log a verbose trace, then cast that
 * instance back to read strings, apply settings or activate. fetch instead takes the global
 * instance and wraps its fetchAndActivate Task in a LocationTask.
 */
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigRouter extends ServiceWrapper {
    public boolean fetched = false;

    public RemoteConfigRouter(ApiErrorHolder holder) {
        super(holder);
    }

    public static RemoteConfigRouter create() {
        Logger2.verbose("XMSRouter", "com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()");

        FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
        // Returns null when no Remote Config instance is available, so callers must check the
        // result.
        return instance != null ? new RemoteConfigRouter(new ApiErrorHolder(instance, null)) : null;
    }

    public LocationTask<Void> fetch(long interval) {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The interval argument is not used; fetchAndActivate is called directly.
        Task fetchTask = remoteConfig.fetchAndActivate();
        // Each override casts the held object back to a Task and delegates to it. Completion,
        // success, error and result therefore come straight from the Firebase task.
        return new LocationTask<Void>(new ApiErrorHolder(fetchTask, null)) {
            @Override
            public LocationTask<Void> addOnCompleteListener(TaskCallback<Void> callback) {
                Task task = (Task) getGInstance();
                // Adapts the callback to Google's listener type and returns this, so calls can be
                // chained.
                task.addOnCompleteListener(callback.toOnCompleteListener());
                return this;
            }

            @Override
            public Exception getException() {
                return ((Task) getGInstance()).getException();
            }

            @Override
            public boolean isSuccessful() {
                return ((Task) getGInstance()).isSuccessful();
            }

            @Override
            public Void getResult() {
                return (Void) ((Task) getGInstance()).getResult();
            }
        };
    }

    public String getString3(String key) {
        Logger2.verbose("XMSRouter", "((com.google.firebase.remoteconfig.FirebaseRemoteConfig) this.getGInstance()).getString(param0)");

        // Reads through the instance held at construction, which may differ from the global
        // instance used by fetch.
        return ((FirebaseRemoteConfig) this.getGInstance()).getString(key);
    }

    public void setConfigSettings2(RemoteConfigSettingsWrapper settings) {
        Logger2.verbose("XMSRouter", "((com.google.firebase.remoteconfig.FirebaseRemoteConfig) this.getGInstance()).setConfigSettings(((com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings) ((param0) == null ? null : (param0.getGInstance()))))");

        ((FirebaseRemoteConfig) this.getGInstance()).setConfigSettingsAsync((FirebaseRemoteConfigSettings) (settings == null ? null : settings.getGInstance()));
    }

    /**
     * The returned Task is ignored, so callers cannot tell when activation has finished.
     */
    public void activate() {
        ((FirebaseRemoteConfig) this.getGInstance()).activate();
    }

    public void release() {
    }
}
