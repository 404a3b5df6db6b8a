/*
 * Abstract entry point for scheduling WorkRequests; its static methods delegate initialization and
 * instance lookup to WorkRequestManagerImpl, and subclasses implement only batch enqueueing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Collections;
import java.util.List;

import androidx.work.Operation;
import androidx.work.WorkRequest;

@SuppressLint("AddedAbstractMethod")
public abstract class WorkRequestManager {

    public static WorkRequestManager getInstance(Context context) {
        return WorkRequestManagerImpl.getInstance(context);
    }

    public static void initialize(Context context, androidx.work.Configuration configuration) {
        WorkRequestManagerImpl.initialize(context, configuration);
    }

    public abstract Operation enqueueAll(List<? extends WorkRequest> workRequests);

    public final Operation enqueue(WorkRequest workRequest) {
        // Wraps the request in a one-element immutable list, so single and batch enqueues both go
        // through enqueueAll.
        return enqueueAll(Collections.singletonList(workRequest));
    }

}
