/*
 * Wraps a Play services Task, the object that getGInstance returns, and passes each call straight
 * through to it. The cast to Task<T> is unchecked, so the held object must be a Task of T.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * A wrapped Tasks API task: its state and result, and listeners for its end.
 */
public class LocationTask<T> extends ServiceWrapper {

    public LocationTask(ApiErrorHolder holder) {
        super(holder);
    }

    @SuppressWarnings("unchecked")
    private Task<T> task() {
        return (Task<T>) getGInstance();
    }

    public LocationTask<T> addOnCompleteListener(TaskCallback<T> callback) {
        task().addOnCompleteListener(callback.toOnCompleteListener());
        // Returns this so that listener calls can be chained.
        return this;
    }

    public Exception getException() {
        return task().getException();
    }

    public boolean isSuccessful() {
        return task().isSuccessful();
    }

    public T getResult() {
        return task().getResult();
    }
}
