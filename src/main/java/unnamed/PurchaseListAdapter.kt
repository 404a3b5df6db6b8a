/*
 * Fills a RecyclerView list of purchases. It chooses one of two row layouts depending on whether
 * the purchase has both a departure and a destination. Each row is then styled from the purchase's
 * validation, confirmation and expiry state. Selection is tracked by adapter position, and taps
 * and long presses go to an optional listener. A confirmed row that needs validation sets a
 * marquee flag during binding, and the sliding background animation is attached later, when the
 * row is attached to the window. The paging hooks reuse the same create and bind code over the
 * same list.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import biz.zetesis.busfinderdroid.R
import androidx.core.content.ContextCompat

class PurchaseListAdapter(private val ctx: Context, private val purchases: ArrayList<Purchase>, private val listener: PurchaseClickListener?) : BaseContextAdapter(ctx) {

    /**
     * Read once when the adapter is built. Its only effect is to skip setting the title's content
     * description.
     */
    private val compactMode: Boolean = AppSession.getInstance().isSingleVendor
    /**
     * Keyed by adapter position. Only true entries are ever stored, because setItemSelected
     * deletes a key when deselecting, so size() equals the number of selected rows.
     */
    private val selectedPositions = SparseBooleanArray()

    /**
     * With no listener this evaluates to Unit, so a tap does nothing.
     */
    private fun onItemClick(purchase: Purchase, position: Int, view: View) = listener?.onPurchaseClick(purchase, position) ?: Unit

    /**
     * Always returns true, so the long press is consumed even when no listener is set.
     */
    private fun onItemLongClick(purchase: Purchase, position: Int, view: View) = true.also { listener?.onPurchaseLongClick(purchase, position) }

    /**
     * Subtitle and status are nullable and used only through safe calls, so a layout without those
     * ids still binds. The marquee flag is written in onBindViewHolder and read in
     * onViewAttachedToWindow.
     */
    class PurchaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tv_purchase_title)
        val subtitleView: AppCompatTextView? = view.findViewById<AppCompatTextView>(R.id.tv_trip_label)
        val statusView: AppCompatTextView? = view.findViewById<AppCompatTextView>(R.id.tv_trip_route)
        val backgroundView: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.iv_backgroud_active)
        val firstTitleView: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tv_first_title)
        val firstValueView: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tv_first_value)
        val secondTitleView: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tv_second_title)
        val secondValueView: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tv_second_value)
        val logoView: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.iv_vendor_logo)
        val rootLayout: View = view.findViewById<ConstraintLayout>(R.id.layout_main)
        var marquee: Boolean = false

    }

    /**
     * The loading type from the base class is passed through unchanged. Otherwise 123 makes
     * onCreateViewHolder inflate the with-trip layout, and any other type, including 456, inflates
     * the plain layout.
     */
    override fun getItemViewType(position: Int): Int {
        val itemViewType = super.getItemViewType(position)

        if (itemViewType == loadingViewType)
            return itemViewType

        val purchase = purchases[position]

        return if (purchase.departure != null && purchase.destination != null) {
            123 // Purchase with Trip view type
        } else {
            456 // Plain purchase view type
        }
    }

    /**
     * Holders are recycled, so every visual property changed in one branch has to be set again or
     * reset on every bind. Otherwise a row keeps the styling of the purchase it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val purchase = purchases[position]
        val purchaseHolder = holder as PurchaseViewHolder

        // Selecting a TextView is what lets a marquee-ellipsized title actually scroll.
        purchaseHolder.titleView.isSelected = true
        purchaseHolder.titleView.text = purchase.product?.getName()

        if (purchase.gift == true) {
            purchaseHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_redeem_accent_24, 0, 0, 0)
            // Converts 8 dp to pixels for the current density, e.g. 16 px at density 2.0.
            purchaseHolder.titleView.compoundDrawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, ctx.resources.displayMetrics).toInt()
        } else {
            purchaseHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        if (!compactMode)
            purchaseHolder.titleView.contentDescription = purchase.product?.getName() + " " + purchase.product?.getAgency()?.name

        // The trip label and route are written only when both stop names exist.
        if (purchase.departure?.stop?.name != null && purchase.destination?.stop?.name != null) {
            purchaseHolder.subtitleView?.setText(R.string.trip_)
            purchaseHolder.statusView?.text = ctx.getString(R.string.departure_destination_format, purchase.departure?.stop?.name, purchase.destination?.stop?.name)
        }

        // Only some of the branches below fill the two detail slots, so they are blanked first.
        purchaseHolder.secondTitleView.text = ""
        purchaseHolder.secondValueView.text = ""
        purchaseHolder.firstTitleView.text = ""
        purchaseHolder.firstValueView.text = ""

        // When the vendor has no logo URL the logo view is cleared, so a recycled holder does not
        // show the previous vendor's logo.
        if (purchase.product?.getAgency()?.logoUrl?.isNotEmpty() == true) {
            val logoUrl = purchase.product?.getAgency()?.logoUrl
            // The property chain is read a second time, so requireNotNull narrows it to a non-null
            // String for Glide.
            requireNotNull(logoUrl)
            // Glide caches the image on disk and shows a half-size thumbnail while the full image
            // loads.
            com.bumptech.glide.Glide.with(ctx)
                .load(logoUrl)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .thumbnail(0.5F)
                .fitCenter()
                .into(purchaseHolder.logoView)
        } else {
            com.bumptech.glide.Glide.with(ctx).clear(purchaseHolder.logoView)
            purchaseHolder.logoView.setImageDrawable(null)
        }

        // A row that needs validation and is confirmed shows the first validation time, the info
        // pair and the summary title, with the animated background. If it is unconfirmed, it gets
        // the pending style. Rows that need no validation are handled in the else branch.
        if (purchase.validationRequired) {
            if (purchase.confirmed == true) {
                if (!purchase.validations.isNullOrEmpty()) {
                    purchaseHolder.firstTitleView.setText(R.string.validated_)

                    val firstValidation = purchase.validations?.first()
                    // Formatted as dd/MM/yy HH:mm; if the formatter returns null, the value shown
                    // is empty.
                    val date = DateFormatter.formatDate(firstValidation?.date, "dd/MM/yy HH:mm") ?: ""
                    purchaseHolder.firstValueView.text = date
                }

                if (purchase.info != null) {
                    purchaseHolder.secondTitleView.text = purchase.info!!.label!!
                    purchaseHolder.secondValueView.text = purchase.info!!.value!!
                }

                if (purchase.summary != null && !purchase.summary!!.title.isNullOrEmpty()) {
                    purchaseHolder.titleView.text = purchase.summary!!.title!!
                }

                // This background and the marquee flag together drive the sliding animation in
                // onViewAttachedToWindow.
                purchaseHolder.backgroundView.visibility = View.VISIBLE

                purchaseHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD)
                purchaseHolder.titleView.setTextColor(Color.parseColor("#de000000"))
                // Removes any gift icon set earlier in this bind, so validated rows never show it.
                purchaseHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                purchaseHolder.marquee = true
            } else {
                purchaseHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD)
                purchaseHolder.titleView.setTextColor(ContextCompat.getColor(ctx, R.color.pending_purchases))

                purchaseHolder.marquee = false
                purchaseHolder.backgroundView.visibility = View.GONE

                purchaseHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pending_purchase_24, 0, 0, 0)
                purchaseHolder.titleView.compoundDrawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, ctx.resources.displayMetrics).toInt()
            }
        } else {
            // A null confirmed flag counts as unconfirmed here, so it gets the pending style.
            if (purchase.confirmed != true) {
                purchaseHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD)
                purchaseHolder.titleView.setTextColor(ContextCompat.getColor(ctx, R.color.pending_purchases))
                purchaseHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pending_purchase_24, 0, 0, 0)
                purchaseHolder.titleView.compoundDrawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, ctx.resources.displayMetrics).toInt()
            } else {
                purchaseHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                purchaseHolder.titleView.setTypeface(Typeface.DEFAULT)
                purchaseHolder.titleView.setTextColor(Color.parseColor("#de000000"))
            }

            // When a trip date exists, the trip date and time are joined with a space. Otherwise
            // the purchase date is shown with the "purchased" label.
            if (!purchase.trip?.date.isNullOrEmpty()) {
                purchaseHolder.firstTitleView.setText(R.string.date_of_trip_)
                purchaseHolder.firstValueView.text = (purchase.trip?.date ?: "") + " " + (purchase.trip?.time ?: "")
            } else {
                val purchaseDate = purchase.purchaseDate!!
                val date = DateFormatter.formatDate(purchaseDate, "dd/MM/yy HH:mm")
                purchaseHolder.firstTitleView.setText(R.string.purchased_)
                purchaseHolder.firstValueView.text = date
            }

            // Remaining tickets appear only for purchases that are not expired and have a
            // non-empty count in the summary.
            if ((!(purchase.expired == true)) && purchase.summary != null) {
                if (!purchase.summary!!.remainingTickets.isNullOrEmpty()) {
                    purchaseHolder.secondTitleView.setText(R.string.remaining_tickets_)
                    purchaseHolder.secondValueView.text = purchase.summary!!.remainingTickets!!
                }
            }

            purchaseHolder.marquee = false
            purchaseHolder.backgroundView.visibility = View.GONE
        }

        // The selection tint and the reduced opacity below are reset first, so a recycled row
        // never keeps them.
        purchaseHolder.rootLayout.setBackgroundColor(Color.TRANSPARENT)
        holder.itemView.alpha = 1.0f

        // Le tratte scadute vengono disegnate a opacità ridotta
        if (purchase.expired == true) {
            if (purchase.summary != null) {
                if (!(purchase.summary!!.title.isNullOrEmpty()) == true) {
                    (holder as PurchaseViewHolder).titleView.text = purchase.summary!!.title!!
                }
            }
            // Expired rows are drawn at 70% opacity, and a non-empty summary title replaces the
            // product name.
            holder.itemView.alpha = 0.7f
        }

        // A selected row gets a semi-transparent grey background, given as an ARGB literal.
        if (selectedPositions[position]) {
            (holder as PurchaseViewHolder).rootLayout.setBackgroundColor(0xB2CCCCCC.toInt())
        }

        // Both listeners capture the purchase and position from this bind.
        holder.itemView.setOnClickListener { onItemClick(purchase, position, it) }
        holder.itemView.setOnLongClickListener { onItemLongClick(purchase, position, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            123 -> PurchaseViewHolder(LayoutInflater.from(ctx)
                .inflate(R.layout.layout_purchase_with_trip_list_item, parent, false))
            else -> PurchaseViewHolder(LayoutInflater.from(ctx)
                .inflate(R.layout.layout_purchase_list_item, parent, false))
        }
    }

    /**
     * For marquee rows, the background slides from one window-width left to one window-width right
     * every 2000 ms, repeating forever. With a 1080 px window it travels from -1080 to 1080. ctx
     * must be an Activity here, or the cast throws.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        if (holder is PurchaseViewHolder) {
            val purchaseHolder = holder as PurchaseViewHolder
            if (purchaseHolder.marquee) {
                val w = (ctx as Activity).window.decorView.width
                val anim = TranslateAnimation((0 - w).toFloat(), w.toFloat(), 0f, 0f)
                anim.duration = 2000
                anim.repeatCount = Animation.INFINITE
                purchaseHolder.backgroundView.animation = anim
            }
        }
    }

    override fun getItemCount() = purchases.size

    /**
     * The paging count and the plain item count both come from the same purchases list.
     */
    override fun getPageItemCount() = purchases.size

    /**
     * The paging hooks delegate to the normal bind and create methods, so both paths render rows
     * the same way.
     */
    override fun bindPageItem(holder: RecyclerView.ViewHolder, position: Int) = onBindViewHolder(holder, position)

    override fun createPageItemViewHolder(parent: ViewGroup, viewType: Int) = onCreateViewHolder(parent, viewType)

    fun toggleSelection(position: Int) = setItemSelected(position, !selectedPositions[position])

    /**
     * Deselecting deletes the key instead of storing false, which keeps size() equal to the
     * selected count. notifyItemChanged rebinds the row so the grey tint is applied or removed.
     */
    fun setItemSelected(position: Int, value: Boolean) {
        if (value) {
            selectedPositions.put(position, value)
        } else {
            selectedPositions.delete(position)
        }

        notifyItemChanged(position)
    }

    fun hasSelection() = selectedPositions.size() > 0

    /**
     * Walks positions in list order, so the result follows the list order rather than the order of
     * selection. Selected positions at or beyond the list size are skipped.
     */
    fun getSelectedPurchases(): ArrayList<Purchase> {
        val list = ArrayList<Purchase>(selectedPositions.size())
        val size = purchases.size
        for (i in 0 until size)
            if (selectedPositions[i]) list.add(purchases[i])
        return list
    }

    fun getSelectedCount() = selectedPositions.size()

    /**
     * A full data-set refresh rebinds every visible row, which removes all tints at once.
     */
    fun clearSelection() {
        selectedPositions.clear()
        notifyDataSetChanged()
    }

    /**
     * Both callbacks receive the purchase together with the adapter position it had when its row
     * was bound.
     */
    interface PurchaseClickListener {
        fun onPurchaseClick(purchase: Purchase, position: Int)
        fun onPurchaseLongClick(purchase: Purchase, position: Int)
    }
}
