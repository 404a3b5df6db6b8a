// Stand-in for core-ktx's View.allViews and ViewGroup.children (core-ktx is not on the class path).
package androidx.core.view

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: Sequence<View>
    get() = (0 until childCount).asSequence().map { getChildAt(it) }

val View.allViews: Sequence<View>
    get() = sequence {
        yield(this@allViews)
        if (this@allViews is ViewGroup) for (child in children) yieldAll(child.allViews)
    }
