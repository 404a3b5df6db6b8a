/*
 * Shows a form for reporting a problem with a specific trip and sends that report to the server.
 * newInstance packs the trip details into arguments, onCreate copies them into fields, and
 * onCreateView shows them next to the current time and the app version. Pressing the report button
 * checks that a description was typed, then sendReport builds a TripMessageRequest, launches it
 * and keeps its Future in reportTask. Task callbacks for the report's tag show loading and then
 * pass the response to handleReportResponse, which reports success to the host activity through
 * ReportListener.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.views.TicketDetailItemView

import java.util.Date
import java.util.concurrent.Future

class SignalWrongTimeFragment : BaseLocationFragment(), View.OnClickListener {
    var listener: ReportListener? = null
    /**
     * Holds the most recently launched report so the next sendReport or cancelReport can cancel
     * it.
     */
    var reportTask: Future<*>? = null

    var agencyId: Int = 0
    var routeId: String = ""
    var tripId: Int = 0
    var headsign: String = ""

    /**
     * Both coordinates stay null unless the arguments hold both latitude and longitude.
     */
    var userLat: Double? = null
    var userLon: Double? = null

    var agencyName: String = ""
    var routeName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        val needed = arrayOf(
            "key_agency_id", "key_headsign", "key_route_id", "key_trip_id", "key_agency_name",
            "key_route_name"
        )

        // Any of these six keys missing makes creation fail with a RuntimeException; the
        // coordinates are optional and are not checked here.
        if (!hasAllArguments(*needed)) {
            throw RuntimeException("Missing fields!!")
        }

        agencyId = requireArguments().getInt("key_agency_id")
        // A key that is present but holds a null string fails here with a NullPointerException.
        agencyName = requireArguments().getString("key_agency_name")!!
        routeId = requireArguments().getString("key_route_id")!!
        routeName = requireArguments().getString("key_route_name")!!
        headsign = requireArguments().getString("key_headsign")!!
        tripId = requireArguments().getInt("key_trip_id")

        // Both keys must be present; newInstance stores each coordinate on its own, so if only one
        // was given, neither is read.
        if (requireArguments().containsKey("key_user_lat") && requireArguments().containsKey("key_user_lon")) {
            userLat = requireArguments().getDouble("key_user_lat")
            userLon = requireArguments().getDouble("key_user_lon")
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the title and message are set again each time the fragment
        // returns to the foreground.
        DialogHelper.setAccessibleTitleRes(activity, R.string.signal_problem)

        DialogHelper.showAppMessage(requireActivity(), R.string.signal_problem, true)
    }

    /**
     * Relies on onCreate having filled the fields. The date row shows the time at which the view
     * is created, in the "dd/MM/yyyy, HH:mm" pattern, and is empty if the formatter returns null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_signal_wrong_time, container, false)

        // Set text content
        androidx.core.view.ViewCompat.setImportantForAccessibility(view.findViewById<View>(R.id.message), androidx.core.view.ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
        (view.findViewById<View>(R.id.agency) as TicketDetailItemView).setValue(agencyName)
        (view.findViewById<View>(R.id.line) as TicketDetailItemView).setValue(routeName)
        (view.findViewById<View>(R.id.dir) as TicketDetailItemView).setValue(headsign)
        (view.findViewById<View>(R.id.date) as TicketDetailItemView).setValue(DateFormatter.formatDate(Date(), "dd/MM/yyyy, HH:mm") ?: "")

        (view.findViewById<View>(R.id.appVer) as AppCompatTextView).text = getString(R.string.app_version, DeviceUtils.getAppVersion(appContext!!))
        (view.findViewById<View>(R.id.btn_report) as AppCompatButton).setOnClickListener(this)

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement ReportListener; any other context makes attaching throw, so
        // listener is non-null while the fragment is attached.
        if (context is ReportListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach, so handleReportResponse's listener?.showMessage then does nothing.
        listener = null
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        return requireView().findViewById(R.id.coordinator)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_report -> {
                // Only a completely empty description blocks sending; text made only of spaces
                // passes. When it is empty, the form scrolls to the top, the field shows an error
                // and takes focus, and nothing is sent.
                if ((requireView().findViewById<View>(R.id.problem_description) as AppCompatEditText).text.toString().isEmpty()) {
                    (requireView().findViewById<View>(R.id.scroll) as ScrollView).scrollTo(0, 0)
                    (requireView().findViewById<View>(R.id.problem_description) as AppCompatEditText).error = getString(R.string.please_insert_problem_description)
                    (requireView().findViewById<View>(R.id.problem_description) as AppCompatEditText).requestFocus()

                    // The toast repeats the field error only while connected and while the
                    // fragment is attached and started.
                    if (NetworkStatusChecker.isConnected(appContext!!) && isAttachedAndStarted) {
                        Toast.makeText(attachedContext!!, R.string.please_insert_problem_description, Toast.LENGTH_SHORT).show()
                    }
                    return
                }

                sendReport()
            }
        }
    }

    override fun getScreenName(): String {
        return "segnala_problema"
    }

    fun onNothing() {}

    override fun getFlag(): Boolean {
        return false
    }

    fun onTaskProgress(taskTag: String, percent: Int) {}

    override fun onTaskFinished(taskTag: String, response: Response?, requestedItemsCount: Int) {
        super.onTaskFinished(taskTag, response, requestedItemsCount)
        // Only the report tag gets extra handling here; other tags receive only the base class's
        // processing.
        when (taskTag) {
            "xxKA9C" -> handleReportResponse(taskTag, response)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)
        // The loading indicator appears only for the report task.
        when (taskTag) {
            "xxKA9C" -> showLoadingDefault(true)
        }
    }

    /**
     * A successful response goes to the host as a message. A failure that carries an error message
     * shows a dialog, but only while the fragment is attached and started; otherwise that message
     * is dropped. A null response, or a failure with no message, falls through to showError.
     */
    fun handleReportResponse(taskTag: String?, response: Response?) {
        if (response != null) {
            if (response.isSuccess) {
                val msg = getString(R.string.report_sent_successfully)
                listener?.showMessage(msg)
                return
            } else if (response.hasErrorMessage()) {
                if (isAttachedAndStarted) {
                    DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                }
                return
            }
        }
        // A null tag is passed to showError as an empty string.
        showError(false, taskTag.orEmpty())
    }

    fun cancelReport() {
        cancelTask(reportTask)
    }

    /**
     * The earlier report, if any, is cancelled before the new one is launched.
     */
    fun sendReport() {
        cancelReport()

        // The description is read again here from the field; onClick has already rejected empty
        // text.
        val note = (requireView().findViewById<View>(R.id.problem_description) as AppCompatEditText).text.toString()
        // The coordinates are passed as they are, so they may be null.
        val req = TripMessageRequest(appContext!!, note, agencyId, routeId, tripId, headsign, userLat, userLon)
        reportTask = launchTaskDefault(req, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ReportListener {
        fun showMessage(message: String)
    }

    companion object {
        @JvmField
        val TAG: String = SignalWrongTimeFragment::class.java.simpleName

        /**
         * Latitude and longitude are each stored only when non-null; passing just one of them
         * leaves both null in onCreate.
         */
        fun newInstance(agencyId: Int, agencyName: String, routeId: String, routeName: String, tripId: Int, headsign: String, userLat: Double?, userLon: Double?): Fragment {
            val args = Bundle()

            args.putInt("key_agency_id", agencyId)
            args.putString("key_agency_name", agencyName)
            args.putString("key_route_id", routeId)
            args.putString("key_route_name", routeName)
            args.putInt("key_trip_id", tripId)
            args.putString("key_headsign", headsign)
            if (userLat != null) {
                args.putDouble("key_user_lat", userLat)
            }
            if (userLon != null) {
                args.putDouble("key_user_lon", userLon)
            }

            return SignalWrongTimeFragment().setArgumentsOnce(args)
        }
    }
}
