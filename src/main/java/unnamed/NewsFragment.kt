package unnamed

import android.content.Context
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.other.NewsResponse
import it.fenvivo.generic.views.NestedSwipeRefreshLayout
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future
import unnamed.NewsAdapter.NewsAdapterListener

/**
 * A fragment representing a list of Items.
 *
 *
 * Activities containing this fragment MUST implement the
 * [NewsListener] interface.
 */
class NewsFragment : BaseFragment2(), NewsAdapterListener {
	/* My Listener */
	var listener: NewsListener? = null

	/* Adapter */
	private var newsAdapter: NewsAdapter? = null

	/* Tasks */
	var loadTask: Future<*>? = null

	override val layoutId: Int get() {
		return R.layout.fragment_base_list
	}

	override val emptyLayoutId: Int get() {
		return R.layout.layout_no_news
	}

	override fun retryTask(taskTag: String, page: Int) {
	}

	override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
		super.onTaskFinished(taskTag, response, page)
		when (taskTag) {
			"1Tb6P5iw" -> handleNewsResponse(taskTag, response)
		}
	}

	override fun onTaskStarted(taskTag: String) {
		super.onTaskStarted(taskTag)
		when (taskTag) {
			"1Tb6P5iw" -> showLoadingDefault()
		}
	}

	override val smartRecyclerView: SmartRecyclerView? get() {
		return view?.findViewById(ViewIds.recyclerView)
	}

	override val swipeRefreshLayout: SwipeRefreshLayout? get() {
		return view?.findViewById<NestedSwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
	}

	override fun getSnackbarParent(): CoordinatorLayout
		= view!!.findViewById(ViewIds.coordinator)

	override fun stopLoading() {}

	/**
	 * The page number is ignored; every page request reloads the full feed.
	 */
	override fun loadPage(page: Int) {
		loadNews()
	}

	override fun isSwipeToDeleteEnabled(): Boolean {
		return false
	}

	override fun getAdapter(): RecyclerView.Adapter<*>?
		= newsAdapter

	override fun isSwipeable(position: Int): Boolean {
		return false
	}

	override fun isRefreshEnabled(): Boolean {
		return true
	}

	/**
	 * Returning false means the data never counts as loaded, whatever the last response was.
	 */
	override fun isDataLoaded(): Boolean {
		return false
	}

	override fun getScreenName(): String
		= "news"

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (arguments != null) {
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Attaching to a host that does not implement NewsListener fails at once instead of
		// failing later when an item is selected.
		if (context is NewsListener) {
			listener = context
		} else {
			throw RuntimeException(
				context.toString()
					+ " must implement OnFragmentInteractionListener"
			)
		}
	}

	override fun onDetach() {
		super.onDetach()
		listener = null
	}

	override fun onResume() {
		super.onResume()
		DialogHelper.setAccessibleTitleRes(activity, R.string.news_title)
	}

	/**
	 * LOAD NEWS SECTION
	 */
	fun loadNews() {
		cancelLoad()

		// cancelLoad runs first so an earlier feed request that is still running is cancelled
		// before a new task replaces the only handle kept in loadTask.
		loadTask = launchTaskDefault(NewsFeedTask(appContext!!), true)
	}

	fun handleNewsResponse(taskTag: String, response: Response?) {
		/* Stop Loaders */
		try {
			// A null response or a failed one shows the error state for this tag and leaves the
			// current adapter in place; hideLoading in the finally block still runs.
			if (response == null || !response.isSuccess()) {
				showError(true, taskTag)
				return
			}

			/* Cast to specific response */
			val resp:NewsResponse = response as NewsResponse

			//Create adapter
			newsAdapter = NewsAdapter(appContext!!, resp.rssItems, this)
			// A new adapter is built on every successful response, so a refresh replaces the whole
			// list rather than appending a page.
			bindAdapter()
		} finally {
			// This is in finally so the loader is hidden on every path out, including an early
			// return or a failed cast.
			hideLoading()
		}
	}

	fun cancelLoad() {
		cancelTask(loadTask)
	}

	/*
	 * NEWS SELECTED
	 */
	override fun onRssItemSelected(item: HttpCacheHeader) {
		val rssItem = item.expires
		// The selection is forwarded only when expires is set and a host is still attached; after
		// onDetach clears the listener, taps are dropped.
		if(rssItem != null && listener != null) {
			listener!!.onNewsSelected(item)
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	interface NewsListener {
		/**
		 * Called when user selects a news item
		 * @param item : The news item
		 */
		fun onNewsSelected(item: HttpCacheHeader)
	}

	companion object {
		/**
		 * Returns a new instance of this fragment.
		 */
		fun newInstance(): Fragment {
			val args = Bundle()
			val f = NewsFragment()
			// An empty bundle is still attached, so arguments is never null for instances made
			// here.
			return f.setArgumentsOnce(args)
		}
	}

	fun hasSearchBar(): Boolean? {
		return false
	}
}
