/*
 * Stateless helpers that read a view's click listener, text, hint, parent and children, plus
 * accessibility helpers. Type checks use as?, so a view of the wrong kind gives an empty or null
 * result instead of throwing. The recursive accessibility setter walks the tree through
 * getChildrenOfView.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.core.view.ViewCompat

object ViewUtils {

    /**
     * The click listener set on the view. The platform keeps it in a hidden field, so it is read
     * by reflection; when that field cannot be read, the result is null.
     */
    @JvmStatic
    fun getOnClickListener(view: View): View.OnClickListener? {
        return try {
            val infoField = View::class.java.getDeclaredField("mListenerInfo")
            infoField.isAccessible = true
            // A view without a listener-info object returns null here, before the second lookup.
            val info = infoField.get(view) ?: return null
            // The second field is looked up on the runtime class of the info object.
            val listenerField = info.javaClass.getDeclaredField("mOnClickListener")
            listenerField.isAccessible = true
            listenerField.get(info) as? View.OnClickListener
        } catch (e: Exception) {
            null
        }
    }

    /** The text of a TextView (an EditText too); any other view gives "". */
    @JvmStatic
    fun getText(view: View): String = (view as? TextView)?.text?.toString() ?: ""

    /** The hint of a TextView; any other view, or no hint, gives "". */
    @JvmStatic
    fun getHintOfView(view: View): String = (view as? TextView)?.hint?.toString() ?: ""

    /** The parent group of the view, or null when it is not attached to one. */
    @JvmStatic
    fun getParentOfView(view: View): ViewGroup? = view.parent as? ViewGroup

    /** The direct children of a ViewGroup; any other view has none. */
    @JvmStatic
    fun getChildrenOfView(view: View): List<View> {
        val group = view as? ViewGroup ?: return emptyList()
        // The list is built at call time and does not follow later changes to the group.
        return (0 until group.childCount).map { group.getChildAt(it) }
    }

    /** True while any accessibility service is on. */
    @JvmStatic
    fun isAccessibilityEnabled(ctx: Context): Boolean {
        // A missing service gives false instead of an exception.
        val am = ctx.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        return am?.isEnabled == true
    }

    /** Gives the view and every view below it the same importance for accessibility. */
    @JvmStatic
    fun setImportantForAccessibilityRecursively(view: View, mode: Int) {
        ViewCompat.setImportantForAccessibility(view, mode)
        // Depth first: each view is set before its children, with one call per level of the tree.
        for (child in getChildrenOfView(view)) {
            setImportantForAccessibilityRecursively(child, mode)
        }
    }
}
