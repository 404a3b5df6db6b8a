/*
 * Shows the details of one shop. newInstance stores a StopDetails as JSON in the arguments,
 * onCreate parses it back and throws if it is absent, and onCreateView fills a name label and adds
 * rows to the info container for address, city and recharge-card status. onAttach requires the
 * host to implement TicketShopListener, which declares no methods, and onDetach clears that
 * reference. onViewCreated sets up the support action bar for up navigation and sets an accessible
 * title.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.views.LinearLayoutWithSeparator
import it.fenvivo.generic.views.TicketDetailItemView as InfoRowView
import androidx.appcompat.app.AppCompatActivity

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [TicketShopDetailsFragment.TicketShopListener] interface
 * to handle interaction events.
 * Use the [TicketShopDetailsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TicketShopDetailsFragment : BaseFragment() {
	/*
	 * DATA
	 */
	private var listener: TicketShopListener? = null
	/**
	 * Evaluated on every access, so it is null whenever the host is not an AppCompatActivity or
	 * has no support action bar.
	 */
	private val actionBarCompat get() = (activity as? AppCompatActivity)?.supportActionBar
	/**
	 * Assigned only in onCreate; reading it before then throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var shop: StopDetails

	interface TicketShopListener {
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setHasOptionsMenu(true)
		val args = arguments
		// A missing bundle or key throws, so the fragment must be built through newInstance; a key
		// stored with a null value fails at the !! below instead.
		if (args == null || !args.containsKey(ARG_KEY_ITEM)) {
			throw RuntimeException("Missing parameters!!")
		}
		shop = JsonUtils.fromJson(args.getString(ARG_KEY_ITEM)!!, StopDetails::class.java)
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		val rootView = inflater.inflate(R.layout.fragment_ticket_shop_details, container, false)
		val name: AppCompatTextView = rootView.findViewById(ViewIds.shopName)
		name.text = shop.stopName

		//The address
		if (shop.address?.isNotEmpty() == true){
			// Reached only for a non-null, non-empty address, so the !! below cannot hit null;
			// city follows the same rule.
			val root: LinearLayoutWithSeparator =
				rootView.findViewById(ViewIds.infoContainer)
			val stopRowView = InfoRowView(requireContext())
			stopRowView.setTitle(getString(R.string.shop_address))
			stopRowView.setValue(shop.address!!)
			root.addView(stopRowView)
		}
		//The city
		if (shop.city?.isNotEmpty() == true){
			val root: LinearLayoutWithSeparator =
				rootView.findViewById(ViewIds.infoContainer)
			val stopRowView = InfoRowView(requireContext())
			stopRowView.setTitle(getString(R.string.shop_city))
			stopRowView.setValue(shop.city!!)
			root.addView(stopRowView)
		}
		//Recharge
		val root: LinearLayoutWithSeparator =
			rootView.findViewById(ViewIds.infoContainer)
		val stopRowView = InfoRowView(requireContext())
		stopRowView.setTitle(getString(R.string.is_recharge_card))
		// rechargeCard is nullable, and both null and false display "no"; unlike address and city,
		// this row is always added.
		stopRowView.setValue(if (shop.rechargeCard == true) getString(R.string.yes) else getString(R.string.no))
		root.addView(stopRowView)
		return rootView
	}

	override fun getScreenName(): String = "shop_details"
	override fun getSnackbarParent(): CoordinatorLayout = view!!.findViewById(ViewIds.coordinator)

	fun hasSearchBar(): Boolean? {
		return false
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		listener = if (context is TicketShopListener) {
			context
		} else {
			throw RuntimeException(
				context.toString()
					+ " must implement OnTicketShopDetailsFragmentInteractionListener"
			)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		if(actionBarCompat != null)
			actionBarCompat!!.setDisplayOptions(0, 16)
		if(actionBarCompat!= null)
			actionBarCompat!!.setDisplayOptions(8)
		DialogHelper.setAccessibleTitleRes(activity, R.string.shop_details)
		actionBarCompat?.setDisplayHomeAsUpEnabled(true)
		actionBarCompat?.setHomeButtonEnabled(true)
	}

	override fun onDetach() {
		super.onDetach()
		listener = null
	}

	companion object {
		fun newInstance(shop: StopDetails): BaseFragment {
			val fragment =
				TicketShopDetailsFragment()
			val args = Bundle()
			// The shop travels as a JSON string, so StopDetails must round-trip through JsonUtils
			// for onCreate to rebuild it.
			args.putString(ARG_KEY_ITEM, JsonUtils.toJson(shop))
			fragment.arguments = args
			return fragment
		}

		const val TAG = "TicketShopDetailsFragment"

		private const val ARG_KEY_ITEM = "key.shop"
	}

	override fun retryTask(taskTag: String, page: Int) {
	}

	override fun stopLoading() {
	}
}
