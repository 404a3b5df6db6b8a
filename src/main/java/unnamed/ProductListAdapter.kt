/*
 * Shows products in a RecyclerView as one title row at position 0 followed by one row per product.
 * Adapter positions are offset by one from list indices, so getItemViewType, onCreateViewHolder
 * and onBindViewHolder must all agree that position 0 is the title and position n binds
 * products[n-1]. Taps on a product row go to the optional click listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R

public class ProductListAdapter(private val context: Context,private val products: ArrayList<Product>?,private val listener: ProductClickListener?)
    :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * View type codes; only their distinctness matters, since getItemViewType returns them and
         * onCreateViewHolder switches on them.
         */
        private const val TITLE_TYPE=123
        private const val NORMAL_TYPE=789
    }
    /**
     * Counts the title row as an extra item: three products give 4 items, while a null or empty
     * list gives 0, so the title is hidden too.
     */
    override fun getItemCount(): Int =if(products!=null && !products.isEmpty())  products.size+1 else 0

    /**
     * Read once when the adapter is built; if the session reports a single vendor, the title's
     * content description is left unset.
     */
    private val contentDescriptionEnabled=AppSession.getInstance().isSingleVendor

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is the title row and needs no binding; position 3, for example, binds
        // products[2].
        if(position>0) {
            val product = products!!.get(position-1)
            val viewHolder=(holder) as ProductViewHolder
            viewHolder.titleView.text = product.getName()
            if(!contentDescriptionEnabled) {
                viewHolder.titleView.contentDescription = product.getName() + ' ' + product.getAgency()?.name
            }
            viewHolder.tripValueView.text = product.getDescription()
            viewHolder.singlePriceView.text = context.getString(R.string.x_euros_string, product.getPrice())
            viewHolder.titleView.isSelected = true
            viewHolder.tripValueView.isSelected = true
            // The coupon check comes first, so a product with both flags shows the redeem text.
            // INVISIBLE, not GONE, keeps each view's layout space.
            if (product.getCoupon() == true) {
                viewHolder.singlePriceView.visibility = View.INVISIBLE
                viewHolder.propertyView.visibility = View.VISIBLE
                viewHolder.propertyView.setText(R.string.redeem_ticket)
            } else
                if (product.getRequireReservation() == true) {
                    viewHolder.singlePriceView.visibility = View.INVISIBLE
                    viewHolder.propertyView.visibility = View.VISIBLE
                    viewHolder.propertyView.setText(R.string.btn_reserve_text)
                } else {
                    viewHolder.singlePriceView.visibility = View.VISIBLE
                    viewHolder.propertyView.visibility = View.INVISIBLE
                }
            // Rows are recycled, so without a logo the pending Glide load is cleared and the image
            // reset, or a previous product's logo could stay.
            product.getAgency()?.logoUrl?.let { url ->
                com.bumptech.glide.Glide.with(context).load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .thumbnail(0.5f)
                        .fitCenter()
                        .into(viewHolder.vendorLogoView)
            } ?: run {
                com.bumptech.glide.Glide.with(context).clear(viewHolder.vendorLogoView)
                viewHolder.vendorLogoView.setImageDrawable(null)
            }
            // Set on every bind so the recycled row captures the current product.
            holder.itemView.setOnClickListener{view->            listener?.onProductSelected(product)}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType==TITLE_TYPE) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_tickets_title, parent, false)
            return TitleViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_product_list_item, parent, false)
            return ProductViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if(position==0) return TITLE_TYPE
        else return NORMAL_TYPE
    }

    class ProductViewHolder(view: View): RecyclerView.ViewHolder(view)   {
         val titleView: AppCompatTextView =view.findViewById(R.id.tv_title)
         val tripValueView: AppCompatTextView =view.findViewById(R.id.tv_trip_value)
         val singlePriceView: AppCompatTextView =view.findViewById(R.id.tv_single_price)
         val vendorLogoView=view.findViewById<AppCompatImageView>(R.id.iv_vendor_logo)
         val propertyView=view.findViewById<AppCompatTextView>(R.id.tv_property)
    }

    class TitleViewHolder(view: View): RecyclerView.ViewHolder(view ) {

    }

    /**
     * Callback for taps on product rows; the title row never triggers it.
     */
    interface ProductClickListener {
        fun onProductSelected(product: Product)
    }
}
