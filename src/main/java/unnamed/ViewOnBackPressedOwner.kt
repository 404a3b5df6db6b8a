/*
 * Extension that stores an OnBackPressedDispatcherOwner in a view's tag under a fixed id; Java
 * callers see it as set.
 */
package unnamed

import android.view.View
import androidx.activity.OnBackPressedDispatcherOwner

@JvmName("set")
fun View.setOnBackPressedDispatcherOwner(onBackPressedDispatcherOwner: OnBackPressedDispatcherOwner) {
        setTag(
            ViewTagIds.onBackPressedDispatcherOwner,
            onBackPressedDispatcherOwner
        )
    }
