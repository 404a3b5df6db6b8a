/*
 * Callback with one method per result and a separate completion method.
 */
package unnamed;

public interface ResultCallback<T> {
    public void onResult(T result);

    public void onComplete();
}
