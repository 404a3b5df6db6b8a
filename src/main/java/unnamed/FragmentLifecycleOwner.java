/*
 * Supplies a fragment's lifecycle, saved-state registry and view-model store, creating the
 * LifecycleRegistry and SavedStateRegistryController together the first time they are needed. The
 * getters call ensureInitialized themselves. handleLifecycleEvent, performSave, performRestore and
 * addObserver use the fields directly, so a getter or ensureInitialized must run before them, or
 * those fields are still null.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

public class FragmentLifecycleOwner implements HasDefaultViewModelProviderFactory, SavedStateRegistryOwner, ViewModelStoreOwner {
    public LifecycleRegistry lifecycleRegistry = null;
    public SavedStateRegistryController savedStateController = null;
    public final Fragment fragment;
    public final ViewModelStore viewModelStore;

    public FragmentLifecycleOwner(Fragment fragment, ViewModelStore viewModelStore) {
        this.fragment = fragment;
        this.viewModelStore = viewModelStore;
    }

    /**
     * Both objects are created in one step, so isInitialized needs to check only
     * lifecycleRegistry; after the first call, later calls do nothing.
     */
    public void ensureInitialized() {
        if (this.lifecycleRegistry == null) {
            this.lifecycleRegistry = new LifecycleRegistry(this);
            this.savedStateController = SavedStateRegistryController.create(this);
        }
    }

    public boolean isInitialized() {
        return this.lifecycleRegistry != null;
    }

    @Override
    public Lifecycle getLifecycle() {
        this.ensureInitialized();
        return this.lifecycleRegistry;
    }

    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        this.ensureInitialized();
        return this.savedStateController.getSavedStateRegistry();
    }

    @Override
    public ViewModelStore getViewModelStore() {
        // The store itself comes from the constructor, but asking for it still creates the
        // lifecycle objects.
        this.ensureInitialized();
        return this.viewModelStore;
    }

    @Override
    public TypedStore getDefaultViewModelCreationExtras() {
        // Returns the same shared empty store on every call, independent of the fragment.
        return TypedStore.EmptyTypedStore.INSTANCE;
    }

    public void handleLifecycleEvent(Lifecycle.Event event) {
        this.lifecycleRegistry.handleLifecycleEvent(event);
    }

    public void performSave(Bundle outBundle) {
        this.savedStateController.performSave(outBundle);
    }

    public void performRestore(Bundle savedState) {
        this.savedStateController.performRestore(savedState);
    }

    public void addObserver(Lifecycle.State observer) {
        // Sets the registry's current state to the given state; no observer is registered here.
        this.lifecycleRegistry.setCurrentState(observer);
    }
}
