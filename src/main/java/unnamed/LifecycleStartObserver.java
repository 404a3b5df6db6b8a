package unnamed;

public class LifecycleStartObserver implements LifecycleObserver {

    @Override
    public void onCreate(final LifecycleOwner owner) {}

    /**
     * Forwards only the start event to the owner. onCreate does nothing.
     */
    @Override
    public void onStart(final LifecycleOwner owner) {
        owner.onStart();
    }
}
