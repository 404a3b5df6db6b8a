package unnamed

import android.content.res.Resources
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.util.Locale

internal object ViewTextScanner {
    @JvmStatic
    fun collectAllTexts(view: View): List<String>? {
        // After a crash has been recorded for this class, calls return null or false without
        // scanning.
        if (CrashShield.hasCrashed(ViewTextScanner::class.java)) return null

        try {
            val texts = ArrayList<String>()
            // Collects text from the siblings under the parent and skips the view itself. A null
            // parent gives an empty list.
            val activityRoot: View? = ViewUtils.getParentOfView(view)
            if (activityRoot != null) {
                for (child in ViewUtils.getChildrenOfView(activityRoot)) {
                    if (view !== child) {
                        // A null from collectTexts throws here and is handled by the catch below.
                        texts.addAll(collectTexts(child)!!)
                    }
                }
            }
            return texts
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, ViewTextScanner::class.java)
            return null
        }
    }

    @JvmStatic
    fun collectViewHints(view: View): List<String>? {
        if (CrashShield.hasCrashed(ViewTextScanner::class.java)) return null

        try {
            val texts = ArrayList<String>()
            // The hint is always added. Like the other candidates, it passes the length filter
            // below.
            texts.add(ViewUtils.getHintOfView(view))
            if (view.tag != null) {
                texts.add(view.tag.toString())
            }
            if (view.contentDescription != null) {
                texts.add(view.contentDescription.toString())
            }
            // An id with no resource entry throws NotFoundException, which only drops the id text.
            try {
                if (view.id != View.NO_ID) {
                    val viewId: String =
                        view.getResources().getResourceName(view.id)
                    val fields: Array<String> =
                        viewId.split("/".toRegex(), limit = 0).toTypedArray()
                    if (fields.size == 2) {
                        texts.add(fields[1])
                    }
                }
            } catch (e: Resources.NotFoundException) {
            }
            val resultTexts = ArrayList<String>()
            for (text in texts) {
                // Keeps texts of 1 to 100 characters, lowercased with the default locale.
                if ((text.length > 0) && (text.length <= 100)) {
                    resultTexts.add(text.lowercase(Locale.getDefault()))
                }
            }
            return resultTexts
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, ViewTextScanner::class.java)
            return null
        }
    }

    @JvmStatic
    fun matchesAnyIndicator(indicators: List<String>, keys: List<String>): Boolean {
        if (CrashShield.hasCrashed(ViewTextScanner::class.java)) return false

        try {
            // True if any indicator contains any key as a substring. An empty list on either side
            // gives false.
            for (indicator in indicators) {
                if (containsAnyKey(indicator, keys)) {
                    return true
                }
            }
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, ViewTextScanner::class.java)
            return false
        }
        return false
    }

    @JvmStatic
    fun matchesRegex(text: String, rule: String): Boolean {
        if (CrashShield.hasCrashed(ViewTextScanner::class.java)) return false

        try {
            // Compiled on every call. The whole text must match, not just a substring. An invalid
            // pattern is reported and yields false.
            return Regex(rule).matches(text)
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, ViewTextScanner::class.java)
            return false
        }
    }

    private fun collectTexts(view: View): List<String>? {
        if (CrashShield.hasCrashed(this)) return null

        try {
            val texts = ArrayList<String>()
            // EditText is a TextView, so it must be tested first. Text in editable fields is never
            // collected.
            if (view is EditText) {
                return texts
            } else if (view is TextView) {
                val text = view.getText().toString()
                // Here the length must be 1 to 99, so a 100-character label is dropped.
                if (text.length > 0 && text.length < 100) {
                    texts.add(text.lowercase(Locale.getDefault()))
                }
                return texts
            }

            // Any other view is searched recursively through its children.
            for (innerView in ViewUtils.getChildrenOfView(view)) {
                texts.addAll(collectTexts(innerView)!!)
            }
            return texts
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
            return null
        }
    }

    private fun containsAnyKey(text: String, keys: List<String>): Boolean {
        if (CrashShield.hasCrashed(this)) return false

        try {
            for (key in keys) {
                if (text.contains(key)) {
                    return true
                }
            }
            return false
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
            return false
        }
    }
}
