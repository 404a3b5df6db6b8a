package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children

/**
 * Releases the listener holder of this view and of every view in its hierarchy.
 */
fun View.releasePoolingContainer() {
    // allViews includes this view itself as well as every descendant.
    for (view in allViews) {
        view.poolingContainerListenerHolder.onRelease()
    }
}

/**
 * Releases the listener holders of the children of this [ViewGroup].
 */
fun ViewGroup.releasePoolingContainerChildren() {
    // Only direct children are released, not this view and not deeper descendants.
    for (view in children) {
        view.poolingContainerListenerHolder.onRelease()
    }
}

/**
 * Listener holder kept in this view's tag, created on first access.
 */
val View.poolingContainerListenerHolder: PoolingContainerListenerHolder
    get() {
        // Created once and stored in the tag, so later calls on the same view return the same
        // holder.
        var holder = getTag(listenerTagKey) as PoolingContainerListenerHolder?
        if (holder == null) {
            holder = PoolingContainerListenerHolder()
            setTag(listenerTagKey, holder)
        }
        return holder
    }

/**
 * Marks whether this view is a pooling container.
 */
fun View.setPoolingContainer(value: Boolean) {
    // Stored as a Boolean tag under its own key, separate from the listener holder.
    setTag(poolingTagKey, value)
}

internal val listenerTagKey = TagKeys.poolingContainerListenerHolderTag
internal val poolingTagKey = TagKeys.isPoolingContainerTag
