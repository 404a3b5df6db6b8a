/*
 * Supplies lifecycle and component callbacks whose handlers do nothing. A low-memory signal is the
 * only callback routed elsewhere: it goes on to the trim handler.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Implements activity and component callbacks with no-op handlers.
 */
public final class ActivityMemoryCallbacks implements ActivityLifecycleListener, ComponentCallbacks2 {

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onLowMemory() {
        // Passes a fixed trim level so that low-memory and trim events end up in one handler.
        this.onTrimMemory(20);
    }

    @Override
    public void onTrimMemory(int level) {
    }
}
