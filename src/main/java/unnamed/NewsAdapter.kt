package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R

/**
 * A null items list is treated as empty, so getItemCount returns 0 and nothing is bound.
 */
class NewsAdapter(private val context: Context,
                  private val items: ArrayList<HttpCacheHeader>?,
                  private val listener: NewsAdapterListener?) : RecyclerView.Adapter<NewsAdapter.RssItemViewHolder>() {

    /**
     * Binds the RSS item at the given position to the holder and forwards clicks to the listener.
     *
     * @param holder ViewHolder whose views are filled
     * @param position position of the item in the list
     */
    override fun onBindViewHolder(holder: RssItemViewHolder, position: Int) {
        // Binding only happens for positions below getItemCount, which is 0 when items is null, so
        // items is non-null here.
        val item  = items!![position]

        holder.titleView.text = item.name
        holder.descriptionView.text = item.lastModified
        holder.pubDateView.text = item.displayDate
        // Holders are recycled, so the click listener is set on every bind and always reports the
        // item currently shown.
        holder.itemView.setOnClickListener { view -> onRssItemClicked(item, view) }
    }

    /**
     * Inflates a new item layout and wraps it in a ViewHolder.
     *
     * @param parent ViewGroup Container that holds the recycler view
     * @param viewType Int Type of the item
     * @return RssItemViewHolder holding the inflated layout
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RssItemViewHolder {
        val newView = LayoutInflater.from(context).inflate(R.layout.layout_rss_item, parent, false)
        return RssItemViewHolder(newView)
    }

    class RssItemViewHolder : RecyclerView.ViewHolder {

        val titleView: AppCompatTextView
        val descriptionView: AppCompatTextView
        val pubDateView: AppCompatTextView

        /**
         * Child views are looked up once per holder, not on every bind.
         */
        constructor(view: View) : super(view) {
        titleView = itemView.findViewById(R.id.tv_news_title)
        descriptionView = itemView.findViewById(R.id.tv_news_description)
        pubDateView = itemView.findViewById(R.id.tv_news_pub_date)
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    private fun onRssItemClicked(rssItem: HttpCacheHeader, view: View) {
        // The listener is optional. Clicks are ignored when it is null.
        this.listener?.onRssItemSelected(rssItem)
    }

    interface NewsAdapterListener {
        fun onRssItemSelected(item: HttpCacheHeader)
    }
}
