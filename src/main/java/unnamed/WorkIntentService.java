/*
 * Subclasses only implement onHandleIntent; enqueueWork starts the given service class with a copy
 * of the work intent.
 */
package unnamed;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the services that take queued work: each enqueued intent is handled in turn on the
 * service's worker thread, and the service stops itself when the queue is empty. The job id is
 * not needed for that.
 */
public abstract class WorkIntentService extends IntentService {

    public WorkIntentService() {
        super("WorkIntentService");
    }

    @Override
    protected abstract void onHandleIntent(Intent intent);

    public static void enqueueWork(Context ctx, Class<?> cls, int jobId, Intent work) {
        // Copying leaves the caller's intent unchanged, and jobId is never read.
        ctx.startService(new Intent(work).setClass(ctx, cls));
    }
}
