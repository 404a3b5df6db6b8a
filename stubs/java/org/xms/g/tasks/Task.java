// Stand-in for org.xms.g.tasks.Task (adapter layer): a task that has already succeeded when handed out.
package org.xms.g.tasks;

public final class Task<T> {
    private final T result;

    private Task(T result) {
        this.result = result;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return null;
    }

    /** The task is complete, so the listener runs at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // The listener runs on the caller's thread, unlike the library, which posts it to the main
        // thread.
        listener.onComplete(this);
        return this;
    }
}
