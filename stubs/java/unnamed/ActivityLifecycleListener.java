// Stand-in for an SDK's activity lifecycle adapter: Application's callbacks, with nothing done for the ones a listener leaves out.
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public interface ActivityLifecycleListener extends Application.ActivityLifecycleCallbacks {
    default void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    default void onActivityStarted(Activity activity) {}
    default void onActivityResumed(Activity activity) {}
    default void onActivityPaused(Activity activity) {}
    default void onActivityStopped(Activity activity) {}
    default void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
