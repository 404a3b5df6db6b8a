/*
 * Lists either valid or expired purchases in pages, chosen by the required key_show_valid
 * argument, and lets the user select deletable ones to delete them. Loads and deletes start
 * through launchTaskDefault, but the list is filled only by PurchasesEvent events from EventBus,
 * registered between onResume and onPause. Selecting items drives a support action mode whose
 * delete item asks for confirmation first. Plain taps outside selection mode go to the host, which
 * must implement PurchaseListener.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future
import androidx.appcompat.app.AppCompatActivity
import unnamed.PurchasesTask as GetPurchasesRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PurchasesFragment: SwipeRecyclerFragment(), PurchaseListAdapter.PurchaseClickListener
{
    interface PurchaseListener
    {
        fun onPurchaseSelected(purchase: Purchase)
    }

    // Futures of the running load and delete tasks; each new request of the same kind first
    // cancels its predecessor through cancelTask.
    var loadFuture: Future<*>? = null
    var deleteFuture: Future<*>? = null
    var showValid = true
    var adapter: PurchaseListAdapter? = null
    var listener: PurchaseListener? = null
    // Given to the adapter in onViewCreated; onPurchases edits it in place and then calls
    // notifyDataSetChanged.
    val purchases: ArrayList<Purchase> = ArrayList()
    // Non-null while a selection is active. Taps then toggle selection instead of reaching the
    // listener, and onDestroyActionMode sets it back to null.
    var actionMode: ActionMode? = null

    override fun getLayoutId(): Int =
        R.layout.fragment_base_list

    companion object
    {
        // onCreate throws when key_show_valid is absent; true shows valid purchases and false
        // shows expired ones.
        fun newInstance(showValid: Boolean): Fragment
        {
            val args = Bundle()
            args.putBoolean("key_show_valid", showValid)

            return PurchasesFragment().withArguments(args)
        }
    }

    override fun onPurchaseClick(purchase: Purchase, position: Int)
    {
        if(actionMode != null)
        {
            toggleSelection(purchase, position)
            return
        }

        listener?.onPurchaseSelected(purchase)
    }

    override fun onPurchaseLongClick(purchase: Purchase, position: Int)
    {
        toggleSelection(purchase, position)
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)

        // The host must implement PurchaseListener or attaching throws; onDetach drops the
        // reference again.
        if(context !is PurchaseListener)
        {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

        listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        if(arguments == null || !arguments!!.containsKey("key_show_valid"))
        {
            throw(RuntimeException("Parametro mancante!!"))
        }

        showValid = requireArguments().getBoolean("key_show_valid")
    }

    override fun loadPage(page: Int)
    {
        loadPurchases(page)
    }

    fun reloadFirstPage()
    {
        loadPurchases(requestExpired = !showValid)
    }

    override fun isSwipeable(position: Int): Boolean = false

    override fun isRefreshEnabled(): Boolean = true

    override fun isSwipeToDeleteEnabled(): Boolean = false

    override fun isDataLoaded(): Boolean =
        false

    override fun isPagingEnabled(): Boolean =
        true

    override fun shouldShowDivider(): Boolean =
        false

    val hasFloatingButton: Boolean
        get() = false

    override fun getSnackbarParent(): CoordinatorLayout? =
        view?.findViewById(ViewIds.coordinator)

    override fun getSmartRecyclerView(): SmartRecyclerView? =
        view?.findViewById(ViewIds.recyclerView)

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? =
        view?.findViewById(R.id.swipeRefreshLayout)

    override fun getAdapter(): RecyclerView.Adapter<*>? =
        adapter

    override fun onDetach()
    {
        super.onDetach()
        listener = null
    }

    override fun onPause()
    {
        // Paired with the register call in onResume, so events are received only while the
        // fragment is resumed.
        try { EventBus.getDefault().unregister(this) } catch (ex: Exception) { Logger.logException(ex) }
        super.onPause()
    }

    val emptyMessage: String
        get() = ""
    override fun getEmptyLayoutId(): Int =
        R.layout.layout_no_purchases

    fun onLoadFinished() {}

    override fun onResume()
    {
        super.onResume()
        // onPurchases is sticky, so on registration EventBus hands it the latest sticky
        // PurchasesEvent, if there is one.
        try { EventBus.getDefault().register(this) } catch (ex: Exception) { Logger.logException(ex) }
    }

    fun onTaskResult(taskTag: String, page: Int)
    {
    }

    override fun getFlag(): Boolean? =
        false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        adapter = PurchaseListAdapter(attachedContext!!, purchases, this)
    }

    private fun cancelLoadTask()
    {
        cancelTask(loadFuture)
    }

    private fun cancelDeleteTask()
    {
        cancelTask(deleteFuture)
    }

    private fun loadPurchases(page: Int = 1, requestExpired: Boolean? = null)
    {
        // Cancels the previous load through cancelTask before starting the new one.
        cancelLoadTask()

        // requestExpired is not forwarded: the request always uses !showValid
        loadFuture = launchTaskDefault(GetPurchasesRequest(appContext!!, !showValid, page), true)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPurchases(event: PurchasesEvent?)
    {
        if(event == null)
            return

        val pageNum = event.page
        // Only the list for this fragment's mode is used; if that list is null, the event is
        // ignored and hasMorePages stays as it was.
        val links = if(showValid) event.validPurchases else event.expiredPurchases

        if(links == null)
            return

        hasMorePages = event.hasMorePages

        // Page 1 replaces the list and later pages append: pages 1 and 2 of ten items each leave
        // twenty before duplicates are removed.
        if(pageNum == 1)
            purchases.clear()

        purchases.addAll(links)

        //rimuovo i duplicati
        if(showValid)
        {
            // Runs over the whole accumulated list and keeps the first purchase per product id.
            // Products A, B, A leave A, B, so a page-2 repeat of a page-1 product is dropped.
            val codes = mutableListOf<String>()
            val iterator = purchases.iterator()

            while (iterator.hasNext())
            {
                val next = iterator.next()

                // Items allowing duplicates, and items with no product, stay in the list and add
                // no code to the seen set.
                if(next.allowsDuplicates == true)
                    continue //ignoro questi

                val product = next.product ?: continue
                val code = product.getId()!!.toString()

                if(codes.contains(code))
                {
                    iterator.remove()
                    continue
                }

                codes.add(code)
            }
        }

        adapter?.notifyDataSetChanged()

        hideRefreshIndicator()
        adapter?.updateNextPageAvailable(hasMorePages)
    }

    private fun toggleSelection(purchase: Purchase, position: Int)
    {
        // Only purchases whose deletable is true can be selected; null counts as not deletable.
        if (purchase.deletable != true)
            return

        adapter?.toggleSelection(position)
        val hasChecked = adapter?.hasSelection() ?: false

        // The first selected item opens the action mode, and removing the last one finishes it.
        if(hasChecked && actionMode == null)
        {
            actionMode = (activity as? AppCompatActivity)?.startSupportActionMode(ActionModeCallback())
        }
        else if(!hasChecked)
            actionMode?.finish()

        actionMode?.setTitle(adapter?.getSelectedCount().toString())
    }

    inner class ActionModeCallback: ActionMode.Callback
    {
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean
        {
            when (item.itemId)
            {
                R.id.mm_delete_ticket ->
                {
                    // Deletion starts only from the dialog listener; without an adapter, the
                    // plural text uses a count of 2.
                    DialogHelper.showDialog(
                        attachedContext!!,
                        getString(R.string.app_name),
                        resources.getQuantityString(R.plurals.sure_want_delete_tickets, adapter?.getSelectedCount() ?: 2),
                        cancelable = false,
                        listener = { _, _ -> deleteSelectedTickets() }
                    )

                    return true
                }
            }

            return false
        }

        // Runs whenever the mode ends, including after finish from toggleSelection or
        // onTicketsDeleted, so selection and actionMode are reset only here.
        override fun onDestroyActionMode(mode: ActionMode)
        {
            adapter?.clearSelection()
            actionMode = null
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean
        {
            mode.menuInflater.inflate(R.menu.menu_selected_purchases, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean
        {
            return false
        }
    }

    @Subscribe
    fun onTicketsDeleted(event: TicketsDeletedEvent)
    {
        // Uses EventBus's default thread mode, unlike the main-thread onPurchases.
        actionMode?.finish()
    }

    private fun deleteSelectedTickets()
    {
        cancelDeleteTask()

        // All selected purchases go out in one request as their barcodes, after any earlier delete
        // has been cancelled.
        val barcodesToDelete = adapter?.getSelectedPurchases()!!.map{ purchase -> purchase.barcode!! }.toTypedArray()
        deleteFuture = launchTaskDefault(
            PurchaseCodesRequest(
                appContext!!,
                *barcodesToDelete),
            true
        )
    }
}
