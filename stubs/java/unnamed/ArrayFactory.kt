// Stand-in for lifecycle's InitializerViewModelFactory (lifecycle 2.3.1 has none): builds each view model with its registered initializer.
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ArrayFactory(private vararg val initializers: TypedInitializer<*>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val initializer = initializers.firstOrNull { it.clazz == modelClass }
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        @Suppress("UNCHECKED_CAST")
        return initializer.initializer(TypedStore.EmptyTypedStore) as T
    }
}
