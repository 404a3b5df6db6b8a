// Stand-in for objectbox-kotlin's boxFor extension.
package io.objectbox.kotlin

import io.objectbox.Box
import io.objectbox.BoxStore

inline fun <reified T> BoxStore.boxFor(): Box<T> = boxFor(T::class.java)
