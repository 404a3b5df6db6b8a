package unnamed

import android.view.View

/**
 * Stores the owner, or clears it with null, under the ViewTags.owner key; Java callers see this as
 * "set".
 */
@JvmName("set")
fun View.setOwner(owner: TagOwner?)
{
    setTag(ViewTags.owner, owner)
}
