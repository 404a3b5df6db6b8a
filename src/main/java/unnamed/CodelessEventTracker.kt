/*
 * Wraps a view's or an AdapterView's existing click handler so that a click also logs a codeless
 * app event described by an EventBinding. Every entry point is guarded by CrashShield: once it
 * reports a crash, factories return null and logging does nothing, and any throwable is reported
 * instead of propagating. A click runs the original handler first and then calls logCodelessEvent.
 * That method gathers parameters through CodelessMatcher, normalizes them, and hands sendEvent to
 * the SDK executor. Root and host views are held weakly, so a listener does not keep its view
 * hierarchy alive.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import java.lang.ref.WeakReference
import com.facebook.FacebookSdk
import com.facebook.appevents.InternalAppEventsLogger
import com.facebook.appevents.codeless.CodelessMatcher
import com.facebook.appevents.codeless.internal.EventBinding
import com.facebook.appevents.internal.AppEventUtility

object CodelessEventTracker {

    /**
     * Returns an OnClickListener that calls the original OnClickListener together with logging a
     * codeless event
     *
     * @return created OnClickListener
     */
    @JvmStatic
    fun createViewClickListener(mapping: EventBinding, rootView: View, hostView: View): ViewClickListener? {
        // After a recorded crash, callers get no wrapper and should keep the view's own listener.
        if (CrashShield.hasCrashed(CodelessEventTracker::class.java)) {
            return null
        }
        try {
            // Construction reads the host's current listener; if that throws, the crash is
            // reported and null is returned.
            return ViewClickListener(mapping, rootView, hostView)
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, CodelessEventTracker::class.java)
        }
        return null

    }

    /**
     * Returns an OnItemClickListener that calls the original OnItemClickListener together with
     * logging a codeless event
     *
     * @return created OnItemClickListener
     */
    @JvmStatic
    fun createItemClickListener(mapping: EventBinding, rootView: View, hostView: AdapterView<*>): AdapterItemClickListener? {
        if (CrashShield.hasCrashed(CodelessEventTracker::class.java)) {
            return null
        }
        try {
            return AdapterItemClickListener(mapping, rootView, hostView)
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, CodelessEventTracker::class.java)
        }
        return null

    }

    @JvmStatic
    fun logCodelessEvent(mapping: EventBinding, rootView: View, hostView: View) {
        if (CrashShield.hasCrashed(CodelessEventTracker::class.java)) {
            return
        }
        try {
            val event = mapping.eventName
            // Parameters are read from the live views on the calling thread; only the logging
            // itself is deferred to the executor.
            val parameters = CodelessMatcher.getParameters(mapping, rootView, hostView)
            normalizeParameters(parameters)
            FacebookSdk.getExecutor().execute { sendEvent(event, parameters) }
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, CodelessEventTracker::class.java)
        }
    }

    private fun sendEvent(event: String, parameters: Bundle) {
        if (CrashShield.hasCrashed(CodelessEventTracker::class.java)) {
            return
        }
        try {
            InternalAppEventsLogger(FacebookSdk.getApplicationContext()).logEvent(event, parameters)
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, CodelessEventTracker::class.java)
        }
    }

    fun normalizeParameters(parameters: Bundle) {
        if (CrashShield.hasCrashed(this)) {
            return
        }
        try {
            // A "_valueToSum" string is replaced under the same key by the double from
            // normalizePrice, so readers must expect a Double afterwards; an absent key leaves it
            // untouched.
            val valueStr = parameters.getString("_valueToSum")
            if (valueStr != null) {
                val value = AppEventUtility.normalizePrice(valueStr)
                parameters.putDouble("_valueToSum", value)
            }
            // The marker is added after value normalization, so if normalization throws, the catch
            // skips it and the event is sent without the marker.
            parameters.putString("_is_fb_codeless", "1")
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }
    }

    class ViewClickListener(private val mapping: EventBinding, rootView: View, hostView: View) : View.OnClickListener {

        /**
         * Captured once at construction, so later changes to the host's listener are not seen by
         * this wrapper.
         */
        private val existingOnClickListener: View.OnClickListener?
        private val rootViewWeakReference: WeakReference<View> = WeakReference(rootView)
        private val hostViewWeakReference: WeakReference<View> = WeakReference(hostView)
        var isCodelessEventEnabled: Boolean = false
            private set

        init {
            this.existingOnClickListener = ViewUtils.getOnClickListener(hostView)
            // Set only after the original listener has been captured; outside code can read it but
            // cannot change it.
            this.isCodelessEventEnabled = true
        }

        override fun onClick(view: View) {
            if (CrashShield.hasCrashed(this)) {
                return
            }
            try {
                if (null != existingOnClickListener) {
                    // The original handler runs before logging; if it throws, the catch reports
                    // the error and the event is not logged.
                    existingOnClickListener.onClick(view)
                }
                val rootView = rootViewWeakReference.get()
                val hostView = hostViewWeakReference.get()
                if (rootView != null && hostView != null) {
                    logCodelessEvent(mapping, rootView, hostView)
                }
            } catch (e: Throwable) {
                CrashShield.reportCrash(e, this)
            }
        }
    }

    class AdapterItemClickListener(private val mapping: EventBinding, rootView: View, hostView: AdapterView<*>) : AdapterView.OnItemClickListener {

        private val existingOnItemClickListener: AdapterView.OnItemClickListener?
        private val rootViewWeakReference: WeakReference<View> = WeakReference(rootView)
        private val hostViewWeakReference: WeakReference<AdapterView<*>> = WeakReference(hostView)
        var isCodelessEventEnabled: Boolean = false
            private set


        init {
            this.existingOnItemClickListener = hostView.onItemClickListener
            this.isCodelessEventEnabled = true
        }

        /**
         * Unlike ViewClickListener.onClick, this method has no CrashShield guard, so an exception
         * from the original item listener reaches the caller; logCodelessEvent still guards
         * itself.
         */
        override fun onItemClick(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
            if (null != existingOnItemClickListener) {
                existingOnItemClickListener.onItemClick(adapterView, view, position, id)
            }
            val rootView = rootViewWeakReference.get()
            val hostView = hostViewWeakReference.get()
            if (rootView != null && hostView != null) {
                logCodelessEvent(mapping, rootView, hostView)
            }
        }
    }
}
