/*
 * Stateless device and environment queries kept in a companion object, each callable on its own in
 * any order. They read the Play Services status, package info, build fields, a global setting and
 * the running-services list. getDeviceName is the only caller of the private word capitalizer.
 */
package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import it.fenvivo.generic.services.TripAssistantService
import org.xms.g.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class DeviceUtils {

    companion object {

        fun showPlayServicesErrorIfNeeded(activity: Activity): Boolean {
            val googleApiAvailHelper = GoogleApiAvailability.getInstance()
            val gApiAvailSt = googleApiAvailHelper.isGooglePlayServicesAvailable(activity)
            Logger.log("GoogleApiAvailStatus", gApiAvailSt.toString())

            // The dialog is shown only when the status differs from ConnectionResult.c() and the
            // error is user-resolvable; returning true tells the caller a dialog is now up, and
            // any other status returns false with nothing shown.
            if (gApiAvailSt != ConnectionResult.c() && googleApiAvailHelper.isUserResolvableError(gApiAvailSt)) {
                val dialog =
                    googleApiAvailHelper.getErrorDialog(activity, gApiAvailSt, 1234)!!
                dialog.show()

                return true
            }

            return false
        }

        /**
         * Upper-cases the first letter at the start and after any whitespace, and keeps every
         * other char as it is, e.g. "samsung galaxy" becomes "Samsung Galaxy", while "x-ray" stays
         * "X-ray" because only whitespace resets the flag.
         */
        private fun capitalizeWords(str: String): String {
            if (TextUtils.isEmpty(str)) return str

            val arr = str.toCharArray()
            var capitalizeNext = true

            val phrase = StringBuilder()
            for (c in arr) {
                // A non-letter doesn't consume the flag, so "2nd" becomes "2Nd": the digit is
                // copied and the following n is capitalized.
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase.append(Character.toUpperCase(c))
                    capitalizeNext = false
                    continue
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                phrase.append(c)
            }

            return phrase.toString()
        }

        fun getAppVersion(ctx: Context): String {
            var pInfo: PackageInfo? = null
            try {
                pInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            } catch (ex: Exception) {
                Logger.logException(ex)
            }

            // Falls back to "0" when the lookup throws; the exception is logged, not rethrown.
            return if (pInfo != null) pInfo.versionName else "0"
        }

        fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // The prefix check is case-sensitive, e.g. "Google" with "Google Pixel" gives "Google
            // Pixel", but "samsung" with "SM-G991B" gives "Samsung SM-G991B", with the model
            // appended unchanged.
            return if (model.startsWith(manufacturer)) {
                capitalizeWords(model)
            } else {
                capitalizeWords(manufacturer) + " " + model
            }
        }

        fun isAlwaysFinishActivitiesEnabled(context: Context): Boolean {
            // Any nonzero value counts as enabled, and 0 is used when the setting is absent.
            return Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0
            ) != 0
        }

        fun isTripServiceRunning(ctx: Context?): Boolean {
            // A null context, or a system service that isn't an ActivityManager, yields false.
            val manager = ctx?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

            if (manager == null) return false

            // The first running service whose class name equals TripAssistantService's decides the
            // result through its foreground flag, so a matching background service returns false.
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (TripAssistantService::class.java.name == service.service.className) {
                    return service.foreground
                }
            }

            return false
        }

    }
}
