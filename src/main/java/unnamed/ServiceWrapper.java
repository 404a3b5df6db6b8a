/*
 * Keeps one ApiErrorHolder and returns its object; with a null holder getGInstance returns null.
 */
package unnamed;

/**
 * Base of the wrappers that forward the app's calls to a library object.
 */
public class ServiceWrapper {
    private final ApiErrorHolder holder;

    public ServiceWrapper(ApiErrorHolder holder) {
        this.holder = holder;
    }

    public Object getGInstance() {
        return holder == null ? null : holder.getGInstance();
    }
}
