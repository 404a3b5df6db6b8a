// Stand-in for firebase-config's FirebaseRemoteConfig: no server; fetches succeed at once with nothing new, values are the defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Succeeds at once; false because no newer values were activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** Nothing fetched waits to be activated. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /** The app sets no defaults, so every key has the empty default, as in Firebase. */
    public String getString(String key) {
        return "";
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are kept but nothing reads them; Firebase applies their timeout and
        // interval to its later fetches.
        this.settings = settings;
        return Tasks.forResult(null);
    }
}
