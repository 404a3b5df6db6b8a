package unnamed

import androidx.lifecycle.ViewModel

/**
 * Pairs a class with the initializer that creates its instances.
 *
 * @param clazz the key type to reference the factory
 * @param initializer the factory
 */
class TypedInitializer<T: ViewModel>(
    val clazz: Class<T>,
    val initializer: (store: TypedStore)-> T
)
