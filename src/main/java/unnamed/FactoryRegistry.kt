/*
 * Collects ViewModel initializers keyed by their Java class, and build packs those registered so
 * far into one ViewModelProvider.Factory. The array is copied, so later registrations are not in
 * that factory.
 */
package unnamed

import kotlin.reflect.KClass
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FactoryRegistry {

    private val factories = mutableListOf<TypedInitializer<*>>()

    fun <T : ViewModel> register(
        clazz: KClass<T>,
        initializer: (TypedStore) -> T
    ) {
        factories += TypedInitializer(clazz.java, initializer)
    }

    fun build(): ViewModelProvider.Factory =
        ArrayFactory(*factories.toTypedArray())
}
