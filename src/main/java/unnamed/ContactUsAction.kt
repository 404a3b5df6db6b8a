/*
 * Acts as a (Context) -> Unit function object that opens the contact page in a web view titled
 * with the contact string.
 */
package unnamed

import android.content.Context
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.activities.WebViewActivity

object ContactUsAction: (Context) -> Unit {
    override fun invoke(ctx: Context) {
        openContactUs(ctx)
    }

    private fun openContactUs(ctx: Context) {
        WebViewActivity.start(ctx, "https://reports.transit.example/", ctx.getString(R.string.contact_us))
    }
}
