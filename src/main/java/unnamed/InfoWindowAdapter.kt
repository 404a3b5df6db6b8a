/*
 * Builds the marker balloon shown by the map. It supplies only the contents view, which is
 * inflated from layout_balloon on each call. The title and snippet rows are hidden when empty, and
 * an accessibility icon is shown for Stop and RouteStopTime tags.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import biz.zetesis.busfinderdroid.R
import com.google.android.gms.maps.GoogleMap
import it.fenvivo.generic.model.infomobile.Stop
import unnamed.RouteStopTime as Point

class InfoWindowAdapter(private val ctx: Context) : MapController.InfoWindowProvider {
    override fun getInfoWindowAdapter(): GoogleMap.InfoWindowAdapter {
        // The map takes a GoogleMap.InfoWindowAdapter, so this provider is wrapped by
        // InfoWindowProviderAdapters.
        return InfoWindowProviderAdapters.wrap(this)
    }

    override fun getInfoWindow(marker: MapMarker?): View? {
        return null
    }

    override fun getInfoContents(marker: MapMarker?): View {
        val inflater = LayoutInflater.from(ctx)
        // The layout is inflated without a parent, so it carries no layout params from a
        // container.
        val balloon: View = inflater.inflate(R.layout.layout_balloon, null)

        val title = marker?.title
        if (!title.isNullOrEmpty()) {
            balloon.findViewById<View>(R.id.balloonTitle).visibility = View.VISIBLE
            (balloon.findViewById<View>(R.id.balloonTitle) as AppCompatTextView).text = title
        } else {
            balloon.findViewById<View>(R.id.balloonTitle).visibility = View.GONE
        }

        val snippet = marker?.snippet
        if (!snippet.isNullOrEmpty()) {
            balloon.findViewById<View>(R.id.balloonSnippet).visibility = View.VISIBLE
            (balloon.findViewById<View>(R.id.balloonSnippet) as AppCompatTextView).text = snippet
        } else {
            balloon.findViewById<View>(R.id.balloonSnippet).visibility = View.GONE
        }

        val tag = marker?.tag
        // A Stop shows the icon only when both accessibility and accessibilityIcon are set; in
        // every other case the icon is hidden.
        if (tag is Stop) {
            val icon: Int? = tag.accessibilityIcon
            if (tag.accessibility != null && icon != null) {
                balloon.findViewById<View>(R.id.balloonIcon).visibility = View.VISIBLE
                (balloon.findViewById<View>(R.id.balloonIcon) as AppCompatImageView).setImageResource(
                    icon
                )
            } else {
                balloon.findViewById<View>(R.id.balloonIcon).visibility = View.GONE
            }
        } else if (tag is Point) {
            if (tag.accessibility != null) {
                val icon: Int? = tag.accessibilityIcon
                if (icon != null) {
                    balloon.findViewById<View>(R.id.balloonIcon).visibility = View.VISIBLE
                    (balloon.findViewById<View>(R.id.balloonIcon) as AppCompatImageView).setImageResource(
                        (icon as Int)
                    )
                }
            } else {
                balloon.findViewById<View>(R.id.balloonIcon).visibility = View.GONE
            }
        } else {
            balloon.findViewById<View>(R.id.balloonIcon).visibility = View.GONE
        }

        return balloon
    }
}
