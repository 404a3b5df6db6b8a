/*
 * Stores a lifecycle owner on a view under the view-tree owner tag; Java callers see this function
 * as set.
 */
package unnamed

import android.view.View
import androidx.lifecycle.LifecycleOwner

@JvmName("set")
fun View.setOwner(owner: LifecycleOwner?)
{
    setTag(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, owner)
}
