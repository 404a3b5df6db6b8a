/*
 * Forwards task completion to a static handler on AppInteractionListener along with the stored
 * delegate, and supplies a Play services OnCompleteListener by adapting itself through
 * ListenerAdapters.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;

public final class ForwardingCompleteListener implements TaskCallback {
    public final AppInteractionListener delegate;

    public ForwardingCompleteListener(final AppInteractionListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onComplete(final LocationTask task) {
        AppInteractionListener.handleTaskComplete(this.delegate, task);
    }

    @Override
    public OnCompleteListener getOnCompleteListener() {
        return ListenerAdapters.adapt(this);
    }
}
