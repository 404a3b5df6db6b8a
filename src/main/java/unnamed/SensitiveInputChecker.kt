/*
 * Decides whether a view holds sensitive input by running a set of TextView checks on its input
 * type, its transformation method or its current text. isSensitive combines the checks with OR,
 * and non-TextViews are never sensitive. Each check is guarded the same way: if
 * CrashShield.hasCrashed reports this class, it returns false without running. Any throwable
 * inside a check is passed to CrashShield.reportCrash and the check returns false, so a failure
 * makes a field count as not sensitive.
 */
package unnamed

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.TextView

internal object SensitiveInputChecker {
    @JvmStatic
    fun isSensitive(view: View): Boolean {
        if (CrashShield.hasCrashed(
                SensitiveInputChecker::class.java
            )
        ) {
            return false
        }

        try {
            if (view is TextView) {
                // Evaluation stops at the first check that returns true, so later checks,
                // including the email regex match, are not run.
                return isPasswordInput(view) || isCardNumber(view) || isNumericPassword(view)
                        || isWebPassword(view) || isPhoneInput(view) || isEmailAddress(view)
            }
        } catch (e: Throwable) {
            // Only throwables escaping the OR chain land here; each check already catches its own.
            CrashShield.reportCrash(e, SensitiveInputChecker::class.java)
        }

        return false
    }

    fun isCardNumber(view: TextView): Boolean {
        if (CrashShield.hasCrashed(
                this
            )
        ) {
            return false
        }

        try {
            var cardNumber = ViewUtils.getText(view)
            // Whitespace is stripped first, so grouped input such as "1234 5678 9012 3456" is
            // checked as 16 digits.
            cardNumber = cardNumber.replace("\\s".toRegex(), "")

            // Card numbers are generally between 12 and 19 digits.
            val length = cardNumber.length
            // Lengths are counted after whitespace removal, so 11 or 20 characters fail before any
            // digit is read.
            if (length < 12 || length > 19) {
                return false
            }

            var sum = 0
            var shouldDouble = false
            // Starts with the last digit then apply Luhn algorithm
            for (i in length - 1 downTo 0) {
                val digitInt = cardNumber[i]
                // Any non-digit, such as a dash or a letter, makes the text not a card number.
                if (Character.isDigit(digitInt).not()) {
                    return false
                }

                var n = digitInt.digitToInt()
                if (shouldDouble) {
                    n *= 2
                    if (n > 9) {
                        // Subtracting nine from a doubled value above nine: a digit of 7 doubles
                        // to 14, and 14 % 10 + 1 gives 5, the same as adding 1 and 4.
                        n = (n % 10) + 1
                    }
                }
                sum += n
                shouldDouble = !shouldDouble
            }

            // The number passes only when the weighted sum is a multiple of ten; for example, a
            // sum of 70 passes and 71 fails.
            return sum % 10 == 0
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }

        return false
    }

    fun isEmailAddress(view: TextView): Boolean {
        if (CrashShield.hasCrashed(
                this
            )
        ) {
            return false
        }

        try {
            // Exact equality: an inputType that has other flag bits combined with this variation
            // does not match here and falls through to the text check.
            if (view.inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                // View explicitly tells us that it's sensitive.
                return true
            }

            val text = ViewUtils.getText(view) ?: return false

            // An empty field is treated as not an email, without running the pattern.
            return if (text.isEmpty()) {
                false
            } else Patterns.EMAIL_ADDRESS.matcher(text).matches()
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }

        return false
    }

    fun isPasswordInput(view: TextView): Boolean {
        if (CrashShield.hasCrashed(
                this
            )
        ) {
            return false
        }

        try {
            if (view.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                // View explicitly tells us that it's sensitive.
                return true
            }

            // Covers fields whose inputType is not exactly the password variation but that still
            // mask their text with the password transformation.
            return view.transformationMethod is PasswordTransformationMethod
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }

        return false
    }

    fun isNumericPassword(view: TextView): Boolean {
        if (CrashShield.hasCrashed(
                this
            )
        ) {
            return false
        }

        try {
            return view.inputType == InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }

        return false
    }

    fun isPhoneInput(view: TextView): Boolean {
        if (CrashShield.hasCrashed(
                this
            )
        ) {
            return false
        }

        try {
            return view.inputType == InputType.TYPE_CLASS_PHONE
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }

        return false
    }

    fun isWebPassword(view: TextView): Boolean {
        if (CrashShield.hasCrashed(
                this
            )
        ) {
            return false
        }

        try {
            return view.inputType == InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }

        return false
    }
}
