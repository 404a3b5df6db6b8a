package unnamed

import android.util.Patterns

object EmailValidator {
    @JvmStatic
    fun isValidEmail(text: CharSequence): Boolean {
        // The whole text must match the EMAIL_ADDRESS pattern. Surrounding spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }
}
