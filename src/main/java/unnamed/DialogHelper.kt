/*
 * Static UI helpers kept in a companion object: alert dialogs, soft-keyboard hiding, TalkBack
 * detection, accessibility titles and importance, and view fades. The message methods resolve
 * string resources, using app_name as the title when none is given. They all end in showDialog,
 * which has a single OK button, or in showYesNoDialog. The two connection-error methods build
 * their own non-cancelable dialog with an optional retry button. fadeView starts a
 * ViewPropertyAnimator fade and attaches a ViewFadeListener, which sets the final visibility when
 * the fade ends. No state is kept between calls.
 */
package unnamed

import android.accessibilityservice.AccessibilityServiceInfo
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat

import biz.zetesis.busfinderdroid.R

class DialogHelper {

    companion object {

        fun logMessage(ctx: Context, message: String = "") {
            // No-op.
        }

        /**
         * Each EditText's own window token is used, so fields in different windows are each
         * handled. Passing no fields does nothing.
         */
        fun hideKeyboard(ctx: Context, vararg ets: EditText) {
            val imm: InputMethodManager =
                ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            for (et in ets) {
                imm.hideSoftInputFromWindow(et.windowToken, 0)
            }
        }

        /**
         * Only services that give spoken feedback are listed. The first one whose id contains
         * TalkBack, matched case-sensitively, returns true; an empty list returns false.
         */
        fun isTalkBackEnabled(ctx: Context): Boolean {
            val am: AccessibilityManager = ctx.getSystemService(
                Context.ACCESSIBILITY_SERVICE
            ) as AccessibilityManager
            val enabledServices = am.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_SPOKEN
            )
            for (servs in enabledServices) {
                val id = servs.id
                if (id.contains("TalkBack")) {
                    return true
                }
            }
            return false
        }

        /** Apply accessibility title to activity  */
        fun setAccessibleTitleRes(activity: Activity?, titleId: Int) {
            activity?.setTitle(titleId)
            // The window-state-changed event from the decor view tells accessibility services that
            // the window changed, so they can read the new title. A null activity skips both
            // calls.
            activity?.window?.decorView?.sendAccessibilityEvent(
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
            )
        }

        /** Apply accessibility title to activity  */
        fun setAccessibleTitle(activity: Activity?, title: CharSequence) {
            activity?.setTitle(title)
            // Same as setAccessibleTitleRes, but takes a literal title instead of a string
            // resource.
            activity?.window?.decorView?.sendAccessibilityEvent(
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
            )
        }

        /**
         * The group and its direct TextView children get value; this includes subclasses such as
         * Button and EditText. Deeper descendants and children that are not text views keep their
         * current setting.
         */
        fun setChildTextImportance(viewGroup: ViewGroup, value: Int) {
            ViewCompat.setImportantForAccessibility(viewGroup, value)
            val cnt = viewGroup.childCount
            for (i in 0 until cnt) {
                val child = viewGroup.getChildAt(i)
                if (child is TextView) {
                    ViewCompat.setImportantForAccessibility(child, value)
                }
            }
        }

        /**
         * The dialog is non-cancelable, so only a button closes it. OK has a null listener and
         * just dismisses. The neutral Retry button is added only when showRetry is true, and a
         * null onRetryClickListener also just dismisses.
         */
        fun showConnectionError(
            ctx: Context,
            showRetry: Boolean = false,
            onRetryClickListener: DialogInterface.OnClickListener? = null
        ) {
            val adialog: AlertDialog.Builder = AlertDialog.Builder(ctx)
                .setTitle(R.string.app_name)
                .setMessage(R.string.connection_error_please_retry)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
            if (showRetry) {
                adialog.setNeutralButton(R.string.retry, onRetryClickListener)
            }
            adialog.show()
        }

        fun fadeView(view: View, show: Boolean, ctx: Context) {
            // The duration comes from the platform's short animation time and is read on each
            // call.
            val mShortAnimationDuration: Long = ctx.resources.getInteger(
                android.R.integer.config_shortAnimTime
            ).toLong()
            // Any running fade is stopped first, without setting a final visibility.
            view.animate().setListener(null).cancel()
            // Both INVISIBLE and GONE count as hidden. A hidden view asked to hide, or a fully
            // opaque visible one asked to show, is left alone.
            val isShowing = view.visibility == View.VISIBLE
            // Example: show=false on a GONE view returns at once. show=true on a VISIBLE view at
            // alpha 0.4 goes on and fades up from 0.4, because a cancelled fade leaves alpha
            // partway.
            if (show == isShowing && (!show || view.alpha == 1f)) {
                return
            }
            // VISIBLE is set even when hiding, so the fade-out can be seen; GONE is applied later
            // by ViewFadeListener. The animation starts from the view's current alpha.
            view.visibility = View.VISIBLE;
            view.animate().setDuration(mShortAnimationDuration)
                .alpha(if (show) 1f else 0f).setListener(ViewFadeListener(view, show));

        }

        /**
         * Same dialog as showConnectionError; only the message resource differs.
         */
        fun showNoConnectionError(
            ctx: Context,
            showRetry: Boolean = false,
            onRetryClickListener: DialogInterface.OnClickListener? = null
        ) {
            val adialog: AlertDialog.Builder = AlertDialog.Builder(ctx)
                .setTitle(R.string.app_name)
                .setMessage(R.string.no_connection_check_and_retry)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
            if (showRetry) {
                adialog.setNeutralButton(R.string.retry, onRetryClickListener)
            }
            adialog.show()
        }

        /**
         * The dialog is cancelable, uses app_name as the title and has no OK listener.
         */
        fun showErrorMessage(ctx: Context, messageId: Int) {
            val name = ctx.getString(R.string.app_name)
            val msg = ctx.getString(messageId)
            showDialog(ctx, name, msg, true, null)
        }

        fun showMessage(ctx: Context, titleId: Int, messageId: Int, cancelable: Boolean) {
            val name = ctx.getString(titleId)
            val msg = ctx.getString(messageId)
            showDialog(ctx, name, msg, cancelable, null)
        }

        fun showMessageWithListener(
            ctx: Context, titleId: Int, messageId: Int,
            cancelable: Boolean, listener: DialogInterface.OnClickListener?
        ) {
            val name = ctx.getString(titleId)
            val msg = ctx.getString(messageId)
            showDialog(ctx, name, msg, cancelable, listener)
        }

        fun showAppMessage(ctx: Context, messageId: Int, cancelable: Boolean) {
            val name = ctx.getString(R.string.app_name)
            val msg = ctx.getString(messageId)
            showDialog(ctx, name, msg, cancelable, null)
        }

        fun showAppMessageWithListener(ctx: Context, messageId: Int, cancelable: Boolean, onClickListener: DialogInterface.OnClickListener) {
            val name = ctx.getString(R.string.app_name)
            val msg = ctx.getString(messageId)
            showDialog(ctx, name, msg, cancelable, onClickListener)
        }

        fun showAppMessageText(ctx: Context, message: String) {
            val name = ctx.getString(R.string.app_name)
            showDialog(ctx, name, message, true, null)
        }

        /**
         * Every single-button helper ends here. The listener is attached to OK; when it is null,
         * the button only dismisses the dialog. Back presses and outside taps dismiss the dialog
         * only when cancelable is true.
         */
        fun showDialog(
            ctx: Context,
            title: String,
            message: String,
            cancelable: Boolean,
            listener: DialogInterface.OnClickListener?
        ) {
            AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton(R.string.ok, listener)
                .show()
        }

        fun showAlert(ctx: Context, message: String, cancelable: Boolean) {
            val name = ctx.getString(R.string.app_name)
            showDialog(ctx, name, message, cancelable, null)
        }

        fun showAlertWithListener(
            ctx: Context,
            message: String,
            cancelable: Boolean,
            onClickListener: DialogInterface.OnClickListener
        ) {
            val name = ctx.getString(R.string.app_name)
            showDialog(ctx, name, message, cancelable, onClickListener)
        }

        fun showYesNo(
            ctx: Context,
            titleId: Int,
            messageId: Int,
            cancelable: Boolean,
            listenerYes: DialogInterface.OnClickListener?,
            listenerNo: DialogInterface.OnClickListener?
        ) {
            val name = ctx.getString(titleId)
            val msg = ctx.getString(messageId)
            showYesNoDialog(ctx, name, msg, cancelable, listenerYes, listenerNo)
        }

        /**
         * Yes is the positive button and No the negative one. Either listener may be null, in
         * which case that button only dismisses.
         */
        fun showYesNoDialog(
            ctx: Context,
            title: String,
            message: String,
            cancelable: Boolean,
            listenerYes: DialogInterface.OnClickListener?,
            listenerNo: DialogInterface.OnClickListener?
        ) {
            AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton(R.string.yes, listenerYes)
                .setNegativeButton(R.string.no, listenerNo).show()
        }

        /**
         * One instance is created per fade and holds the view and the direction of that fade.
         */
        internal class ViewFadeListener(private val view: View, private val show: Boolean) :
            AnimatorListenerAdapter() {

            /**
             * A hidden view ends as GONE, not INVISIBLE, so it stops taking layout space once the
             * fade-out completes.
             */
            override fun onAnimationEnd(animation: Animator) {
                view.visibility =
                    if (show) View.VISIBLE else View.GONE
            }

        }

    }
}
