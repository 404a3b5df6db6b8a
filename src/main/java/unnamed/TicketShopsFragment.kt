/*
 * Hosts two child fragments, a map and the near shops list, and listens on the default EventBus
 * while started. The map hands back its controller through onMapReady. When a TicketShopsResponse
 * is posted, the camera moves to the first shop at zoom 16. The host activity must implement the
 * shop listener.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.infomobile.TicketShopsResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.xms.g.maps.model.LatLng

/**
 * The ticket shops: a map above, moved to the nearest shop once the shops arrive, and the near
 * shops list below it.
 */
class TicketShopsFragment : BaseFragment(), MapFragmentContract {

    interface OnTicketShopFragmentInteractionListener {
        fun onShopSelected2(shop: StopDetails)
    }

    private var listener: OnTicketShopFragmentInteractionListener? = null
    /**
     * Null until the map reports ready; shops posted before then leave the camera where it is.
     */
    private var map: MapController? = null

    override fun getScreenName(): String = "Ticket shops"

    override fun shouldRegisterLocation(): Boolean? = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails at attach with a RuntimeException that names the
        // context.
        listener = context as? OnTicketShopFragmentInteractionListener
            ?: throw RuntimeException("$context must implement OnTicketShopFragmentInteractionListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_ticket_shops, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The children are added only on first creation; on recreation the child fragment manager
        // brings back the ones it saved.
        if (savedInstanceState == null) {
            val mapFragment = MapFragment.newInstance(MapOptions())
            mapFragment.contract = this
            childFragmentManager.beginTransaction()
                .replace(R.id.map_container, mapFragment)
                .replace(R.id.list_container, NearShopsFragment.newInstance())
                .commit()
        }
    }

    override fun onMapReady(map: MapController?) {
        this.map = map
    }

    override fun onResume() {
        super.onResume()
        DialogHelper.setAccessibleTitleRes(activity, R.string.ticket_shops)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistering here, paired with registering in onStart, means shop events arrive only
        // while the screen is started.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onShopsLoaded(response: TicketShopsResponse) {
        // A null or empty shops list leaves the map untouched.
        val nearest = response.shops?.firstOrNull() ?: return
        if (nearest.latitude != null && nearest.longitude != null) {
            // A shop without both coordinates does not move the camera.
            map?.moveCamera(CameraUpdates.newLatLngZoom(LatLng(nearest.latitude, nearest.longitude), 16f))
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        fun newInstance(): BaseFragment = TicketShopsFragment()
    }
}
