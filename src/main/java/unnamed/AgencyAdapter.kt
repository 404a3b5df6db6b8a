/*
 * Shows a list of agencies in a RecyclerView and narrows it by a text query. The list passed in is
 * never changed. The filter builds a new list of the agencies whose name contains the query and
 * swaps it into agenciesFiltered. Binding and the item count both read from agenciesFiltered. A
 * tap on a row sends the bound agency to the optional listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Agency

class AgencyAdapter(
        val ctx: Context,
        private val agencies: List<Agency>,
        private val listener: OnAgencyClickListener?
) : RecyclerView.Adapter<AgencyAdapter.VendorViewHolder>(), Filterable {


    /**
     * Rows are bound from this list. It starts with every agency, and publishResults replaces it
     * as a whole each time a filter finishes.
     */
    private var agenciesFiltered = ArrayList(agencies)

    /**
     * One filter for every query, so a newer query replaces a pending older one.
     */
    private var agencyFilter: Filter? = null

    override fun onBindViewHolder(holder: VendorViewHolder, position: Int) {
        // The position indexes the filtered list, so it stays in range only because getItemCount
        // reads the same list.
        val agency = agenciesFiltered[position]

        holder.nameView.text = agency.name
        // The click listener is set again on each bind, so a recycled row reports the agency it
        // shows now, not the one it showed before.
        holder.itemView.setOnClickListener{ onAgencyClick(agency, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendorViewHolder {
        val itemView = LayoutInflater.from(ctx).inflate(R.layout.layout_vendor_list_item,
                parent, false)

        return VendorViewHolder(itemView)
    }

    override fun getFilter(): Filter {
        // The filter is built on the first call and stored. Every later call returns the same
        // instance.
        return agencyFilter ?: object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // A null or empty query keeps every agency. Otherwise the match ignores case, so
                // "bus" matches "City Bus Lines". Agencies with a null name never match.
                val values =
                        constraint.takeUnless { text -> text == null || text.isEmpty() }
                                ?.let { text ->
                                    ArrayList(agencies.filter { it.name?.contains(text, true) == true })
                                }
                                ?: ArrayList(agencies)

                results.values = values
                results.count = values.size

                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Null results give an empty list. The cast works only because performFiltering
                // always stores an ArrayList<Agency>.
                agenciesFiltered = if (results != null) results.values as ArrayList<Agency>
                else ArrayList()

                // The whole list is refreshed because filtering can add, remove or reorder any
                // row.
                notifyDataSetChanged()
            }
        }.also { agencyFilter = it }
    }

    override fun getItemCount(): Int {
        return agenciesFiltered.size
    }

    private fun onAgencyClick(agency: Agency, v: View) {
        // Nothing happens when no listener was given. The clicked view is not used.
        listener?.onAgencySelected(agency)
    }

    class VendorViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val nameView: AppCompatTextView = view.findViewById(ViewIds.tv_vendor_name)

    }


    interface OnAgencyClickListener {
        fun onAgencySelected(agency: Agency)
    }
}
