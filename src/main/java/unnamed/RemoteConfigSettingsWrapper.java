/*
 * The Builder collects a fetch timeout and a minimum fetch interval on a Firebase Remote Config
 * settings builder. build() turns them into settings and stores those settings in the
 * ApiErrorHolder that ServiceWrapper keeps.
 */
package unnamed;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Wraps the remote config settings: how long a fetch may take and how often it may run.
 */
public class RemoteConfigSettingsWrapper extends ServiceWrapper {

    public RemoteConfigSettingsWrapper(ApiErrorHolder holder) {
        super(holder);
    }

    public static class Builder {
        private final FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();

        public Builder setFetchTimeoutInSeconds(long seconds) {
            builder.setFetchTimeoutInSeconds(seconds);
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            builder.setMinimumFetchIntervalInSeconds(seconds);
            return this;
        }

        public RemoteConfigSettingsWrapper build() {
            // Every call builds fresh settings from the builder's current values, so values set
            // after one build also reach the next one.
            return new RemoteConfigSettingsWrapper(new ApiErrorHolder(builder.build(), null));
        }
    }
}
