package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Collections;
import java.util.List;

@SuppressLint("AddedAbstractMethod")
public abstract class WorkRequestManager {

    public static WorkRequestManager getInstance(Context context) {
        return WorkRequestManagerImpl.getInstance(context);
    }

    public static void initialize(Context context, androidx.work.Configuration configuration) {
        WorkRequestManagerImpl.initialize(context, configuration);
    }

    public abstract EnqueueResult enqueueAll(List<? extends WorkRequestItem> workRequests);

    public final EnqueueResult enqueue(WorkRequestItem workRequest) {
        return enqueueAll(Collections.singletonList(workRequest));
    }

}
