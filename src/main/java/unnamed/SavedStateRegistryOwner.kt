package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * Adds a SavedStateRegistry to the lifecycle this interface inherits.
 */
public interface SavedStateRegistryOwner : LifecycleOwner {
  public val savedStateRegistry: SavedStateRegistry
}
