/*
 * Row holder for a vendor that looks up its logo and name views once, when the row view is
 * created.
 */
package unnamed

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R

class VendorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val logoView: AppCompatImageView = view.findViewById(R.id.iv_vendor_logo)
    val nameView: AppCompatTextView = view.findViewById(R.id.tv_vendor_name)
}
