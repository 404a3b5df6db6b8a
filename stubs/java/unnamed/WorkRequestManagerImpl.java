// Stand-in for WorkManager's WorkManagerImpl: hands the requests on to the served androidx.work.WorkManager.
package unnamed;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.util.List;

public class WorkRequestManagerImpl extends WorkRequestManager {
    private static WorkRequestManagerImpl instance;
    private final Context context;

    private WorkRequestManagerImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WorkRequestManagerImpl getInstance(Context context) {
        if (instance == null) {
            instance = new WorkRequestManagerImpl(context);
        }
        return instance;
    }

    public static void initialize(Context context, Configuration configuration) {
        WorkManager.initialize(context, configuration);
    }

    @Override
    public Operation enqueueAll(List<? extends WorkRequest> workRequests) {
        return WorkManager.getInstance(context).enqueue(workRequests);
    }
}
