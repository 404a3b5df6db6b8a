/*
 * toOnCompleteListener lets a Play services task report here: each finished task is wrapped in a
 * LocationTask before onComplete runs.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;

/**
 * Hears the end of a LocationTask.
 */
public interface TaskCallback<T> {
    void onComplete(LocationTask<T> task);

    default OnCompleteListener<T> toOnCompleteListener() {
        return task -> onComplete(new LocationTask<T>(new ApiErrorHolder(task, null)));
    }
}
