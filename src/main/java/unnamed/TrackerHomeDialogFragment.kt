/*
 * Bottom sheet that runs a two-step flow inside R.id.layout_navigation: first a stop list, then
 * the trip stop times for the picked stop. When the times load, it checks ACTIVITY_RECOGNITION on
 * Android Q and later, and requests it first if needed, showing a rationale dialog when required.
 * It then hands the stop, trip and stop times to the host's OnTrackerParamsSelectedListener and
 * dismisses. Stops arrive as JSON in the arguments, and the selected stop survives recreation
 * through saved state. The header text follows the tag each child reports, and host callbacks go
 * to an optional AppInteractionListener.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import biz.zetesis.busfinderdroid.R

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import it.fenvivo.generic.model.infomobile.Stop
import unnamed.StopTimesFragment as TripStopTimesFragment

class TrackerHomeDialogFragment : BaseBottomSheet(), StopListFragment.StopSelectionListener,
    TripStopTimesFragment.TripStopTimesListener,
    FlagSource {
    /**
     * Parsed from the arguments in onCreate; stays null when newInstance got no list.
     */
    private var stops: ArrayList<Stop>? = null
    private var haveToRequestStops: Boolean = false
    /**
     * Set by onStopSelected or restored from saved state; it is dereferenced with !! when
     * parameters are delivered, so it must be set before stop times load.
     */
    private var selectedStop: Stop? = null
    /**
     * Kept together with trip so onRequestPermissionsResult can finish the flow after the
     * permission dialog returns.
     */
    private var stopTimes: ArrayList<StopTime>? = null
    private var trip: Trip? = null
    private var appContext: Context? = null
    private var hostListener: AppInteractionListener? = null
    private var paramsListener: OnTrackerParamsSelectedListener? = null
    /**
     * Makes onResume install the stop list only once for this instance.
     */
    private var initialRequestPending = true

    /**
     * Maps the known child tags to header texts; any other tag leaves the header unchanged, and
     * for the stop-times child the title is the selected stop's name.
     */
    override fun onChildTagChanged(childTag: String) {
        if (childTag == "TrackerOptInDialogFragment"){
            requireView().findViewById<AppCompatTextView>(ViewIds.titleText).text = getString(R.string.welcome_affermative)
            requireView().findViewById<AppCompatTextView>(ViewIds.subtitleText).text = getString(R.string.travel_with_tracker)
        }else if (childTag == StopListFragment.TAG){
            requireView().findViewById<AppCompatTextView>(ViewIds.titleText).text = getString(R.string.trip_assistant_title)
            requireView().findViewById<AppCompatTextView>(ViewIds.subtitleText).text = getString(R.string.select_tracker_departure_stop)
        }else if (childTag == TripStopTimesFragment.TAG){
            requireView().findViewById<TextView>(ViewIds.titleText).text = selectedStop?.name
            requireView().findViewById<AppCompatTextView>(ViewIds.subtitleText).text = getString(R.string.tracker_select_line)
        }
    }


    override fun getFlag(): Boolean {
        return true;
    }


    /**
     * Replaces whatever child sits in the container; the four animations are enter, exit,
     * pop-enter and pop-exit, and a back stack entry lets the back key return to the previous
     * child.
     */
    private fun showChildFragment(
        fragment: BottomSheetDialogFragment,
        animate: Boolean = false,
        addToBackStack: Boolean = false,
        tag: String? = null
    ) {
        val tx = childFragmentManager.beginTransaction()
        if (animate) {
            tx.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
        }
        tx.replace(R.id.layout_navigation, fragment)
        if (addToBackStack) {
            tx.addToBackStack(tag)
        }
        tx.commit()
    }

    override fun onStopSelected(stop: Stop) {
        selectedStop = stop
        // Pushed onto the back stack so back returns from the stop times to the stop list.
        showChildFragment(TripStopTimesFragment.newInstance(stop), animate = true, addToBackStack = true, tag = StopListFragment.TAG)
    }


    /**
     * The host must implement OnTrackerParamsSelectedListener or attaching throws;
     * AppInteractionListener is optional and stays null when the host lacks it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnTrackerParamsSelectedListener) {
            paramsListener = context
        } else {
            throw RuntimeException("$context must implement OnTrackerParamsSelectedListener")
        }
        appContext = context.applicationContext
        hostListener = context as? AppInteractionListener
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Child fragments of this base type are bound to this fragment as they attach.
        if (childFragment is BaseViewCacheFragment){
            childFragment.bindFragment(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hasStops = arguments?.containsKey(KEY_STOPS) == true
        if (hasStops) {
            // The key was found present, but !! still throws if its stored value is null.
            val json = arguments!!.getString(KEY_STOPS)!!
            // The TypeToken subclass keeps the generic ArrayList<Stop?> type so the JSON can be
            // parsed into a typed list.
            val type = StopListTypeToken().type
            stops = JsonUtils.fromJson(json, type)
        }
        haveToRequestStops = arguments?.getBoolean(
            KEY_HAVE_TO_REQUEST_STOPS, false) == true;
        // On first creation savedInstanceState is null, so selectedStop stays null until a stop is
        // picked.
        selectedStop = savedInstanceState?.getString(KEY_SELECTED_STOP)?.let { JsonUtils.fromJson(it, Stop::class.java) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A restored line list needs its stop once a line is picked.
        selectedStop?.let { outState.putString(KEY_SELECTED_STOP, JsonUtils.toJson(it)) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_tracker_home, container, false)
        // Routes key events from the dialog window to onBackKeyPressed so back navigates between
        // children before closing.
        dialog?.setOnKeyListener { di, i, event -> onBackKeyPressed(di, i, event) }
        view.findViewById<AppCompatImageButton>(ViewIds.closeButton).setOnClickListener { view -> onCloseClick(view) }
        return view
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (hostListener != null){
            hostListener?.onDialogDismissed("TrackerHomeDialogFragment")
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once the permission request completes, continue the procedure to start a new trip
        if (requestCode == ACTIVITY_RECOGNITION_REQUEST_CODE) {
            if (paramsListener != null) {
                paramsListener!!.onParamsSelected(selectedStop!!, trip!!, stopTimes!!)
            }
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        synchronized(initialRequestPending){
            if (initialRequestPending){
                initialRequestPending = false
                // After recreation the fragment manager may already have restored a child, so it
                // is kept along with its back stack instead of being replaced.
                if (childFragmentManager.findFragmentById(R.id.layout_navigation) != null) return
                val     shouldRequest = AppSession.getInstance().hasToken && AppSession.getInstance().getWantBeTracked() == true;
                // Shown without a back stack entry so it is the root; a back press there finds
                // nothing to pop and dismisses.
                showChildFragment(StopListFragment.newInstance(stops, haveToRequestStops))

            }
        }
    }

    override fun onTripStopTimesLoaded(trip: Trip, stopTimes: ArrayList<StopTime>) {
        this.stopTimes = stopTimes
        this.trip = trip
        // ACTIVITY_RECOGNITION became a runtime permission in Android 10 (Q), so older versions
        // skip straight to delivery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACTIVITY_RECOGNITION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // If we can't start because of permissions, request them and redo
            // the process once the request completes.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION)) {
                if (isAdded){
                    DialogHelper.showAppMessageWithListener(requireContext(), R.string.we_need_foot_vehicle_to_assist_you, false ) { di: DialogInterface?, i: Int ->
                        onPermissionRationaleConfirmed(di, i)
                    };
                }
            } else {
                if (isAdded){
                    requestPermissions(
                        arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                        ACTIVITY_RECOGNITION_REQUEST_CODE
                    )
                }
            }
            // Leaves the sheet open; onRequestPermissionsResult completes the flow.
            return
        }
        // Reached when the permission is already held or the device is pre-Q.
        if (paramsListener != null) {
            paramsListener!!.onParamsSelected(selectedStop!!, this.trip!!, this.stopTimes!!)
        }
        dismiss()
    }


    override fun notifyHostRefresh() {
        // Unlike the other forwards, this one uses !! and throws when the host has no
        // AppInteractionListener.
        hostListener!!.notifyHostRefresh();
   }

    override fun onScreenRequested(screenId: String) {
        hostListener?.onScreenRequested(screenId)
    }

    override fun isHostReady(): Boolean {
        // Reports false when there is no host listener.
        return  hostListener?.isHostReady() ?: false;
    }

    override fun logout(){
        hostListener?.logout();
        dismiss();
    }

    /**
     * Acts only on back ACTION_UP: it pops the child back stack, and when nothing is left to pop
     * it dismisses; it returns true for every key event, so the dialog's default key handling
     * never runs.
     */
    private fun onBackKeyPressed(di: DialogInterface?, i: Int, event: KeyEvent): Boolean {
        if (i == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (!childFragmentManager.popBackStackImmediate()){
                dismiss();
            }
        }
        return true;
    }

    private fun onCloseClick(view: View) {
        dismiss();
    }

    private fun onPermissionRationaleConfirmed(di: DialogInterface?, i: Int) {
        if (isAdded) {
            requestPermissions(
                arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                ACTIVITY_RECOGNITION_REQUEST_CODE
            )
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the hosting context and enforced in onAttach.
     */
    interface OnTrackerParamsSelectedListener {
        fun onParamsSelected(
            departureStop: Stop,
            trip: Trip,
            stopTimes: ArrayList<StopTime>
        )
    }

    private class StopListTypeToken : TypeToken<ArrayList<Stop?>?>() {
    }

    companion object {
        private const val KEY_STOPS = "key_stops"
        private const val KEY_HAVE_TO_REQUEST_STOPS = "key_have_to_request_stops"
        private const val KEY_SELECTED_STOP = "key_selected_stop"
        /**
         * Matched in onRequestPermissionsResult to recognise this fragment's permission request.
         */
        private const val ACTIVITY_RECOGNITION_REQUEST_CODE = 560
        /**
         * Stops are stored as a JSON string; a null list leaves the key out, so onCreate keeps
         * stops null.
         */
        fun newInstance(stops: ArrayList<Stop>?, havetoRequestStops: Boolean = false): BottomSheetDialogFragment {
            val args = Bundle()
            if (stops != null) {
                args.putString(KEY_STOPS, JsonUtils.toJson(stops))
            }
            args.putBoolean(KEY_HAVE_TO_REQUEST_STOPS, havetoRequestStops);
            val fragment = TrackerHomeDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
