/*
 * Shows a list of StopDetails entries as RecyclerView rows, each with a name and a formatted
 * distance, and passes row taps to an optional listener. Rows are inflated in
 * createPageItemViewHolder, filled in bindPageItem and counted by getPageItemCount, all from the
 * same shops list.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import biz.zetesis.busfinderdroid.R

class NearTicketShopsAdapter(
    private val shops : List<StopDetails>, ctx : Context, private val listener : ShopSelectListener?)
    : BaseContextAdapter(ctx) {

    companion object {
        private val TAG = "NearTicketShopsAdapter"
    }

    interface ShopSelectListener {

        fun onShopSelected(shop: StopDetails)
    }

    class ShopViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Both views are nullable, so a layout without either id still binds, and the missing view
         * is simply skipped.
         */
        val nameView: AppCompatTextView? = view.findViewById(ViewIds.shopName)
        val distanceView: AppCompatTextView? = view.findViewById(ViewIds.shopDistance)
    }

    override fun createPageItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.layout_near_shop_list_item,
                parent, false)
        return ShopViewHolder(view)
    }

    override fun bindPageItem(holder: RecyclerView.ViewHolder, position: Int) {

        // Position indexes shops directly, so it must stay below getPageItemCount.
        val shop = shops[position]

        (holder as ShopViewHolder).let {

            it.nameView?.text = shop.stopName
            // A null distance sets empty text, which clears whatever a recycled row showed before.
            it.distanceView?.text = shop.distance?.let { context
                    .getString(R.string.format_meters_int, it) } ?: ""
        }


        // The click handler is set again on every bind, so a recycled row reports its current
        // shop; with no listener, taps do nothing.
        holder.itemView.setOnClickListener { listener?.onShopSelected(shop) }
    }

    override fun getPageItemCount(): Int = shops.size
}
