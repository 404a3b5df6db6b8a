/*
 * Shows the trip planner options: two mode check boxes, a sort radio group, an accessible-trip
 * check box and a remember switch. The starting mode and sort values come from AppSession and are
 * applied to the widgets in onCreateView. After that, each user change is pushed straight to
 * BasePlannerFragment as checkedState or sortMode. If the remember switch is on at onStop, both
 * values are written back to AppSession, while the switch saves its own state as soon as it
 * changes. The host Context must implement PlannerOptionsListener, or onAttach throws.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.Switch
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R

class PlannerOptionsFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private var listener: PlannerOptionsListener? = null
    /**
     * Sort value: 22 selects the fewer-changes radio button and any other value selects the
     * default one. It is read once, when the fragment is constructed.
     */
    private var sortMode = AppSession.getInstance().preferredWay
    /**
     * Mode value: 2 means only the first box is checked, 4 only the second and 6 both. Any other
     * stored value is treated as 2 when the view is built.
     */
    private var checkedState = AppSession.getInstance().preferredModes
    val isPersistent: Boolean
        get() = true

    override fun getScreenName(): String = "Opzioni_calcola_percorso"

    /**
     * Handles the two mode boxes and ignores the accessible-trip box. At least one mode stays
     * checked because the remaining checked box is disabled. Unchecking the first box gives 4 and
     * locks the second, unchecking the second gives 2 and locks the first, and checking both gives
     * 6 with both enabled.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView?.id != ViewIds.accessibleTripCheckBox) {
            if (!requireView().findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isChecked) {
                requireView().findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isEnabled = false
                checkedState = 4
            } else {
                if (!requireView().findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isChecked) {
                    requireView().findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isEnabled = false
                    checkedState = 2
                } else {
                    requireView().findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isEnabled = true
                    requireView().findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isEnabled = true
                    checkedState = 6
                }
            }
            // Each mode change is forwarded right away, not only at onStop.
            BasePlannerFragment.setPrimaryMode(checkedState)
        }
    }


    override fun getSnackbarParent(): CoordinatorLayout = requireView().findViewById(ViewIds.coordinator)

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Any checked id other than the fewer-changes button, such as the default sort, maps to 1.
        sortMode = if (checkedId == ViewIds.lessChangesRadioButton) 22 else 1
        BasePlannerFragment.setSecondaryMode(sortMode)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PlannerOptionsListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_planner_options, container, false)

        // Widget states are set before the listeners are attached below, so restoring them does
        // not fire onCheckedChanged or reach BasePlannerFragment.
        if (sortMode == 22) {
            view.findViewById<AppCompatRadioButton>(ViewIds.lessChangesRadioButton).isChecked = true
        } else {
            view.findViewById<AppCompatRadioButton>(ViewIds.defaultSortRadioButton).isChecked = true
        }

        when (checkedState) {
            2 -> {
                view.findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isChecked = true
                view.findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isEnabled = false
                view.findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isChecked = false
                view.findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isEnabled = true
            }
            4 -> {
                view.findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isChecked = false
                view.findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isEnabled = true
                view.findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isChecked = true
                view.findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isEnabled = false
            }
            6 -> {
                view.findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isChecked = true
                view.findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isEnabled = true
                view.findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isChecked = true
                view.findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isEnabled = true
            }
            else -> {
                // Falls back to the first mode only and corrects checkedState, so onStop would
                // save 2 rather than the unknown value.
                checkedState = 2
                view.findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isChecked = true
                view.findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox).isEnabled = false
                view.findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isChecked = false
                view.findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox).isEnabled = true
            }
        }
        view.findViewById<Switch>(ViewIds.rememberOptionsSwitch).isChecked = AppSession.getInstance().isRememberPlannerOptions
        with(view.findViewById<RadioGroup>(ViewIds.sortRadioGroup)) {
            setOnCheckedChangeListener(this@PlannerOptionsFragment)
        }
        with(view.findViewById<AppCompatCheckBox>(ViewIds.firstModeCheckBox)) {
            setOnCheckedChangeListener(this@PlannerOptionsFragment)
        }
        with(view.findViewById<AppCompatCheckBox>(ViewIds.secondModeCheckBox)) {
            setOnCheckedChangeListener(this@PlannerOptionsFragment)
        }
        with(view.findViewById<AppCompatCheckBox>(ViewIds.accessibleTripCheckBox)) {
            setOnCheckedChangeListener(this@PlannerOptionsFragment)
        }
        with(view.findViewById<Switch>(ViewIds.rememberOptionsSwitch)) {
            setOnCheckedChangeListener { buttonView, isChecked ->
                onSwitchChanged(
                    buttonView,
                    isChecked
                )
            }
        }
        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.planner_options)
    }

    override fun onStop() {
        // Values are saved only while the remember switch is checked. Otherwise AppSession keeps
        // its earlier preferred modes and way.
        if (requireView().findViewById<Switch>(ViewIds.rememberOptionsSwitch).isChecked) {
            val session = AppSession.getInstance()
            session.setPreferredModes(checkedState)
            session.setPreferredWay(sortMode)
        }
        super.onStop()
    }

    /**
     * This screen has no loading or retry work, so both overrides do nothing.
     */
    override fun stopLoading() {
        // Empty
    }

    override fun retryTask(taskTag: String, page: Int) {
        // Empty
    }

    interface PlannerOptionsListener


    companion object {

        val TAG: String = PlannerOptionsFragment::class.java.simpleName

        /**
         * Passes an empty Bundle through setArgumentsOnce.
         */
        fun newInstance(): Fragment {
            val bundle = Bundle()
            return PlannerOptionsFragment().setArgumentsOnce(bundle)
        }

        /**
         * Persists the switch state at once, independently of the save done in onStop.
         */
        private fun onSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AppSession.getInstance().setRememberPlannerOptions(isChecked)
        }
    }
}
