/*
 * Pairs two library objects behind one wrapper. Only the first can be read back, through
 * getGInstance, and both are fixed at construction.
 */
package unnamed;

/**
 * Holds the library object that a wrapper stands for (the Google one; the other slot is unused here).
 */
public class ApiErrorHolder {
    private final Object gInstance;
    private final Object hInstance;

    public ApiErrorHolder(Object gInstance, Object hInstance) {
        this.gInstance = gInstance;
        this.hInstance = hInstance;
    }

    public Object getGInstance() {
        return gInstance;
    }
}
