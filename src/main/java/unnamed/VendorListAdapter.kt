/*
 * Binds each vendor to a list row showing its logo and name, with one row per vendor and no header
 * row; Glide loads the logo over a gray placeholder.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R

public class VendorListAdapter(private val context: Context, private val vendors: List<Vendor>, private val listener: VendorClickListener?)  :RecyclerView.Adapter<VendorViewHolder>() {
    override fun onBindViewHolder(holder: VendorViewHolder, position: Int) {
        val vendor=vendors.get(position)
        com.bumptech.glide.Glide.with(context).load(vendor.logoUrl).placeholder(R.drawable.circle_gray).into(holder.logoView)
        holder.nameView.text=vendor.name
        // Tapping a row passes that row's vendor to the listener; with a null listener, taps do
        // nothing.
        holder.itemView.setOnClickListener{view->listener?.onVendorSelected(vendor)}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendorViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_vendor_for_ticket_list_item, parent, false)
        return VendorViewHolder(view)
    }

    override fun getItemCount(): Int =vendors.size

    interface VendorClickListener {
        fun onVendorSelected(vendor: Vendor)
    }
}
