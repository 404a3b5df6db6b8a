/*
 * Shows a ticket screen, either for a product about to be bought or for an existing purchase. The
 * companion factories pack the product, quantity, passenger counts, date and trips, or a purchase,
 * into the arguments as JSON. onCreate unpacks them into the fields before any view exists, and
 * onViewCreated then fills the header and details from product. The info menu item and the ad
 * image are handled through TicketFragmentListener, which onAttach requires from the host and
 * onDetach drops. Views are looked up through a cache that onDestroyView empties, and subclasses
 * supply loadAd, which onResume calls while adInfo is still null.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import it.fenvivo.generic.rest.response.paygtw.InitPaymentResponse
import it.fenvivo.generic.rest.response.smarticket.CreatePurchaseResponse
import it.fenvivo.generic.utils.GsonWrapper
import it.fenvivo.generic.views.LinearLayoutWithSeparator
import it.fenvivo.generic.views.TicketDetailItemView
import java.lang.reflect.Type
import java.util.Calendar
import unnamed.TripInfo as ReservableTrip

abstract class BaseTicketFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Builds a purchase screen with no quantity, so onCreate leaves quantity at 0 and
         * stateCode at its default.
         */
        fun createForProduct(product: Product): Fragment {
            val args = Bundle()
            args.putString("key_product", GsonWrapper.get().toJson(product))
            return PurchaseFragment().setArgumentsOnce(args)
        }

        /**
         * Adding key_quantity is what makes onCreate set stateCode to 753.
         */
        fun createForProductQuantity(product: Product, quantity: Int): Fragment {
            val args = Bundle()
            args.putString("key_product", GsonWrapper.get().toJson(product))
            args.putInt("key_quantity", quantity)
            return PurchaseFragment().setArgumentsOnce(args)
        }

        /**
         * Passenger counts go under the keys ADULTS, CHILDREN and INFANTS, the calendar as a
         * Serializable and the trips as JSON; onCreate reads each one back only if its key is
         * present.
         */
        fun createForTrip(product: Product, quantity: Int, numAdults: Int, numChildren: Int, numInfants: Int, calendar: Calendar, trips: ArrayList<ReservableTrip>): Fragment {
            val args = Bundle()
            args.putString("key_product", GsonWrapper.get().toJson(product))
            args.putInt("key_quantity", quantity)
            args.putInt("ADULTS", numAdults)
            args.putInt("CHILDREN", numChildren)
            args.putInt("INFANTS", numInfants)
            args.putSerializable("key_date", calendar)
            args.putString("key_reservable_trips", JsonUtils.toJson(trips))
            return PurchaseFragment().setArgumentsOnce(args)
        }

        /**
         * Only key_purchase is set, so onCreate takes the product from the purchase itself.
         */
        fun createForPurchase(purchase: Purchase): Fragment {
            val args = Bundle()
            args.putString("key_purchase", GsonWrapper.get().toJson(purchase))
            return PurchasedTicketFragment().setArgumentsOnce(args)
        }
    }

    /**
     * Must be implemented by the hosting activity; onAttach throws otherwise.
     */
    interface TicketFragmentListener {
        fun onLoginRequested()

        fun onPaymentError(message: String, errorCode: String)

        fun onProductInfo(product: Product)

        fun onPaymentInitiated(initPaymentResponse: InitPaymentResponse, invoiceId: String)

        fun onPurchaseSelected(purchase: Purchase)

        fun onPurchaseInfo(purchase: Purchase)

        fun onPurchaseCreated(createPurchaseResponse: CreatePurchaseResponse)

        fun onTripsReserved(product: Product, quantity: Int, numAdults: Int, numChildren: Int, numInfants: Int, calendar: Calendar, trips: ArrayList<ReservableTrip>)

        fun onCancel()

        fun onPurchaseReceived(purchase: Purchase)

        fun onBack()

        fun onClose()

        fun onError(message: String, errorCode: String)

        fun onBuyProduct(product: Product, quantity: Int)

        fun onRetry()

        fun onEmailVerificationRequired()
    }

    /**
     * Stays at 123 unless the arguments carry key_quantity, in which case onCreate sets it to 753.
     */
    var stateCode = 123
        private set

    /**
     * Assigned in onCreate from either key_product or the purchase's product, so it must not be
     * read before onCreate.
     */
    lateinit var product: Product
    /**
     * Non-null only when built from key_purchase; the info menu item uses it to choose between
     * purchase info and product info.
     */
    var purchase: Purchase? = null
    var quantity: Int = 0
    var adults: Int = 0
        private set
    var children: Int = 0
        private set
    var infants: Int = 0
        private set
    var date: Calendar? = null
        private set
    var reservableTrips: ArrayList<ReservableTrip>? = null
        private set
    /**
     * onResume calls loadAd while this is null, and a click on the ad image opens its URL.
     */
    var adInfo: Advertisement? = null

    var listener: TicketFragmentListener? = null
        private set

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tv = TicketDetailItemView(attachedContext!!)
        // Falls back to an empty VAT number when the product has no vendor or the vendor has no
        // number.
        tv.setTitle(getString(R.string.vat_number_x, product.vendor?.vatNumber ?: ""))
        findCachedView<LinearLayoutWithSeparator>(ViewIds.ll_details)?.addView(tv)
        findCachedView<FrameLayout>(ViewIds.fl_header)?.findViewById<AppCompatTextView>(ViewIds.tv_title)?.setText(product.getName())
        // Marking the title selected lets it scroll when it is ellipsized as a marquee.
        findCachedView<FrameLayout>(ViewIds.fl_header)?.findViewById<AppCompatTextView>(ViewIds.tv_title)?.isSelected = true
        // The vendor logo is loaded only when a URL exists, cropped to fill the image view.
        product.vendor?.logoUrl?.let {
            findCachedView<FrameLayout>(ViewIds.fl_header)?.findViewById<AppCompatImageView>(ViewIds.iv_vendor)?.let { iv ->
                Glide.with(view)
                        .load(it)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                        .into(iv)
            }
        }
        findCachedView<AppCompatImageView>(ViewIds.iv_ad)?.setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (context is TicketFragmentListener) {
            context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_ad -> {
                // Opens the ad URL in any app that handles ACTION_VIEW; if no such app exists, a
                // toast is shown instead of letting the exception escape.
                adInfo?.getUrl()?.let {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                    } catch (e: ActivityNotFoundException) {
                        context?.let { context ->
                            Toast.makeText(context, R.string.couldnt_find_app_to_handle_request, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Product arguments take priority over key_purchase, and having neither throws.
        if (hasAllArguments("key_product")) {
            product = GsonWrapper.get().fromJson<Product>(requireArguments().getString("key_product"), Product::class.java)
            if (hasAllArguments("key_quantity")) {
                quantity = requireArguments().getInt("key_quantity")
                stateCode = 753
            }
            if (hasAllArguments("key_date")) {
                date = requireArguments().getSerializable("key_date") as Calendar
            }
            if (hasAllArguments("ADULTS")) {
                adults = requireArguments().getInt("ADULTS")
            }
            if (hasAllArguments("CHILDREN")) {
                children = requireArguments().getInt("CHILDREN")
            }
            if (hasAllArguments("INFANTS")) {
                infants = requireArguments().getInt("INFANTS")
            }
            if (hasAllArguments("key_reservable_trips")) {
                val json = requireArguments().getString("key_reservable_trips")!!
                // A TypeToken keeps the list's element type, which a class literal would lose to
                // erasure, so the JSON decodes to ReservableTrip items.
                val tripsType: Type = object : TypeToken<ArrayList<ReservableTrip>>() {}.type
                reservableTrips = JsonUtils.fromJson<ArrayList<ReservableTrip>>(json, tripsType)
            }
        } else if (hasAllArguments("key_purchase")) {
            purchase = JsonUtils.fromJson<Purchase>(requireArguments().getString("key_purchase")!!, Purchase::class.java)
            // Throws if the decoded purchase has no product.
            product = purchase!!.product!!
        } else
            throw RuntimeException("Non è stato passato l'oggetto di tipo Product!!")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops any items already in the menu, so the info item is the only one
        // left.
        menu.clear()
        val mi: MenuItem = menu.add(1, R.id.mm_info, 1, R.string.info)
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        mi.setIcon(R.drawable.info_white_24px)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mm_info -> {
                if (purchase != null) {
                    listener?.onPurchaseInfo(purchase!!)
                } else {
                    listener?.onProductInfo(product)
                }
            }
        }
        // Returns whatever the base class decides, even after the info item has been handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ticket, container, false)
    }

    override fun onResume() {
        super.onResume()
        DialogHelper.setAccessibleTitleRes(activity, R.string.ticket)
        // Loading only while adInfo is null keeps a return to this screen from fetching the ad
        // again.
        if (adInfo == null) {
            loadAd()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache drops references to the destroyed views, so a recreated view
        // hierarchy is searched afresh.
        clearViews()
    }

    override fun onDetach() {
        super.onDetach()
        // Any later listener calls become no-ops through their safe calls.
        listener = null
    }

    override fun retryTask(taskTag: String, page: Int) {}

    fun useRotatedLayout(): Boolean? {
        return false
    }

    override fun stopLoading() {
    }

    fun showLoading(textId: Int, transparent: Boolean) {
        showLoadingDefault()
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        // Throws if the view is gone or has no coordinator.
        return findCachedView<CoordinatorLayout>(ViewIds.coordinator)!!
    }

    /**
     * Maps view ids to the views found by findCachedView, and is valid only for the current view
     * hierarchy.
     */
    private val viewCache = HashMap<Int, View>()

    fun clearViews() {
        viewCache.clear()
    }

    abstract fun loadAd()

    // Looks up a view in the fragment's layout, remembering every view that was found.
    private fun <V : View> findCachedView(id: Int): V? {
        // A cache hit skips findViewById. An id that is not found is not stored, so it is searched
        // again on the next lookup.
        var v: V? = viewCache[id] as V?
        if (v == null) {
            val viewRoot = view
            if (viewRoot != null) {
                v = viewRoot.findViewById<V>(id)
                if (v != null) viewCache[id] = v
            }
        }
        return v
    }
}
