// Stand-in for the map fragment (the map renderer is not rebuilt): an empty view that hands its MapController to the contract.
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class MapFragment : Fragment() {

    var contract: MapFragmentContract? = null
    private val map = MapController()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    /** Like a map, it is ready after its view is laid out, and then reports the first camera idle. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.post {
            if (isAdded) {
                contract?.onMapReady(map)
                map.cameraIdle()
            }
        }
    }

    companion object {
        fun newInstance(options: MapOptions): MapFragment = MapFragment()
    }
}
