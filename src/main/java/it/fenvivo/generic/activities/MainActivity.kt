/*
 * Hosts every screen of the main flow as fragments in one activity and answers the callbacks of
 * all of them. A section is a menu id that sectionFragment maps to a new fragment. showSection
 * shows it, whether it comes from the bottom bar, the toolbar menu or a callback. Screens reached
 * from inside a section pass true to showFragment. The current section id survives recreation
 * through the instance state and keeps location updates on for the near stops. Toolbar items built
 * from the session's list get ids from LATERAL_ITEM_BASE on. Stop search, reserved stops, ticket
 * shops and the ticket screen open as other activities.
 */
package it.fenvivo.generic.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.fenvivo.generic.model.infomobile.Agency
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.utils.GsonWrapper
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import unnamed.AccountManagementFragment
import unnamed.BasePlannerFragment
import unnamed.Itinerary
import unnamed.ItineraryResultFragment
import unnamed.ItinerarySummaryFragment
import unnamed.DialogHelper
import unnamed.ItineraryLeg2
import unnamed.MyItinerariesFragment
import unnamed.PlannerFragment
import unnamed.PlannerOptionsFragment
import unnamed.SearchTicketsFragment
import unnamed.ActivitiesFragment
import unnamed.AgenciesListFragment
import unnamed.ChangePasswordFragment
import unnamed.DeleteAccountFragment
import unnamed.RegisterFragment
import unnamed.AppSession
import unnamed.BaseLocationActivity
import unnamed.FavouriteStopsFragment
import unnamed.SignalWrongTimeFragment
import unnamed.CrowdReportsFragment
import unnamed.CrowdingTripFragment
import unnamed.ReportTripFragment
import unnamed.TripStopsFragment
import unnamed.NearStopsFragment
import unnamed.Product
import unnamed.ProductsFragment
import unnamed.Purchase
import unnamed.PurchasesFragment
import unnamed.PurchasesFragment2
import unnamed.Reward
import unnamed.RewardFragment
import unnamed.SelectVendorTicketFragment
import unnamed.SessionsFragment
import unnamed.SuccessFragment
import unnamed.Vendor
import unnamed.VendorTicketsFragment
import unnamed.Route
import unnamed.SimpleStopTime
import unnamed.StopFragment
import unnamed.StopTime
import unnamed.StringMapHolder
import unnamed.TrackerDialogFragment
import unnamed.ViewIds
import unnamed.contactAction
import unnamed.openDisruptionReport
import unnamed.openNews
import unnamed.openTwitter

/**
 * The main screen: the app's sections in a bottom bar (stops, planner, tickets and, when the
 * settings show it, rewards) and in the toolbar's menu (favourites, lines, my tickets, my
 * itineraries, account), with the lateral menu items that the settings list.
 */
class MainActivity : BaseLocationActivity(), NearStopsFragment.NearStopListener,
    FavouriteStopsFragment.OnStopSelectedListener, AgenciesListFragment.OnAgencySelectedListener,
    StopFragment.StopFragmentListener, SignalWrongTimeFragment.ReportListener, AccountManagementFragment.Callbacks, ChangePasswordFragment.ChangePasswordListener,
    DeleteAccountFragment.FragmentInteractionListener, ActivitiesFragment.ActivitiesListener, RewardFragment.RedeemListener,
    SessionsFragment.OnSessionsFragmentInteractionListener, ProductsFragment.ProductsFragmentListener,
    SelectVendorTicketFragment.OnVendorSelectedListener, VendorTicketsFragment.Listener,
    PurchasesFragment2.OnPurchasesFragmentInteractionListener, PurchasesFragment.PurchaseListener,
    BasePlannerFragment.PlannerListener, PlannerFragment.OnPlannerFragmentInteractionListener,
    PlannerOptionsFragment.PlannerOptionsListener, ItineraryResultFragment.OnItineraryListener,
    ItinerarySummaryFragment.ItineraryListener, SearchTicketsFragment.OnFragmentInteractionListener,
    MyItinerariesFragment.OnMyItinerariesInteractionListener, CrowdReportsFragment.PlannerInteractionListener,
    ReportTripFragment.ReportTripListener, CrowdingTripFragment.CrowdingTripListener {

    /**
     * Menu id of the shown section, 0 before the first showSection. It is saved across recreation,
     * and onPostResume uses it to decide whether location updates are turned back on.
     */
    private var currentSection = 0
    /**
     * True only while logoutByUser's call to logout runs. This lets openLoginAfterLogout tell a
     * logout the user asked for here from any other.
     */
    private var loggedOutByUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Only the rewards tab is hidden; showSection still accepts its id when it comes from
        // elsewhere.
        navigation.menu.findItem(R.id.section_rewards).isVisible = AppSession.getInstance().isFourthTabShown
        // The listener's result decides whether the tab becomes selected. For the account id
        // without a token, showSection returns false, so the bar keeps highlighting the previous
        // tab while the login opens.
        navigation.setOnItemSelectedListener { showSection(it.itemId) }
        // A fresh start opens the near stops; after recreation the saved section is shown again.
        showSection(savedInstanceState?.getInt(KEY_SECTION) ?: R.id.section_stops)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_SECTION, currentSection)
        super.onSaveInstanceState(outState)
    }

    override fun getToolbar(): Toolbar? = findViewById(ViewIds.toolbar)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // Each entry of the session's list is read as a string name, and only names that
        // lateralItemTitle knows get a menu item.
        val items = AppSession.getInstance().getLateralMenuItems()
        items.forEachIndexed { index, item ->
            val title = lateralItemTitle(item.asString)
            // The item id is LATERAL_ITEM_BASE plus the entry's index, e.g. a third entry
            // "contact_us" gets 1002. A skipped unknown name still uses up its index, so the ids
            // stay aligned with the list that is read again on selection.
            if (title != 0) menu.add(Menu.NONE, LATERAL_ITEM_BASE + index, Menu.NONE, title)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val items = AppSession.getInstance().getLateralMenuItems()
        // This reverses the mapping: id 1002 gives index 2 of the same list. Menu resource ids are
        // far above this range, so they fall through to the checks below.
        if (item.itemId - LATERAL_ITEM_BASE in 0 until items.size()) {
            openLateralItem(items[item.itemId - LATERAL_ITEM_BASE].asString)
            return true
        }
        // Any item whose id is a section id shows that section. The bottom bar's highlighted tab
        // is not changed by this path.
        if (showSection(item.itemId)) return true
        if (item.itemId == R.id.mm_search_stop) {
            // The chosen stop comes back in onActivityResult under REQUEST_SEARCH_STOP.
            startActivityForResult(Intent(this, SearchStopActivity::class.java), REQUEST_SEARCH_STOP)
            return true
        }
        // These items open screens of their own; any other id goes to the base class.
        val screen = when (item.itemId) {
            R.id.mm_reserve_stop -> ReserveStopActivity::class.java
            R.id.mm_ticket_shops -> TicketShopsActivity::class.java
            else -> null
        }
        if (screen != null) {
            startActivity(Intent(this, screen))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** The stop chosen in the stop search opens as a near stop does. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The stop comes back as a JSON string in the "stop" extra and is parsed with the shared
        // Gson instance. A cancelled search, another request code or a missing extra does nothing
        // here.
        val stop = data?.getStringExtra("stop")
        if (requestCode == REQUEST_SEARCH_STOP && resultCode == RESULT_OK && stop != null) openStop(GsonWrapper.instance.fromJson(stop, Stop::class.java))
    }

    /** Shows the section of the given menu id; false for an id that is not a section. */
    fun showSection(sectionId: Int): Boolean {
        // An id that is not a section returns before any state changes, so currentSection and the
        // screen stay as they were.
        val fragment = sectionFragment(sectionId) ?: return false
        currentSection = sectionId
        showFragment(fragment, false)
        // Only the stops section turns updates on here; leaving it does not turn them off in this
        // class.
        if (sectionId == R.id.section_stops) enableLocationUpdates(true)
        return true
    }

    /**
     * Every call builds a new fragment, so returning to a section starts it afresh instead of
     * reusing the old one.
     */
    private fun sectionFragment(sectionId: Int): Fragment? = when (sectionId) {
        R.id.section_stops -> NearStopsFragment.newInstance()
        R.id.section_favourites -> FavouriteStopsFragment.createInstance()
        R.id.section_lines -> AgenciesListFragment.newInstance()
        R.id.section_planner -> PlannerFragment()
        // With a single vendor the tickets section goes straight to its products; otherwise a
        // vendor is chosen first.
        R.id.section_tickets -> if (AppSession.getInstance().isSingleVendor) ProductsFragment.newInstance() else SelectVendorTicketFragment.createFragment()
        R.id.section_purchases -> PurchasesFragment2.newInstance()
        R.id.section_itineraries -> MyItinerariesFragment.newInstance()
        R.id.section_crowding -> CrowdReportsFragment.newInstance()
        R.id.section_rewards -> ActivitiesFragment.newInstance()
        // Without a token the account section is not shown. The login opens, and the null makes
        // showSection return false.
        R.id.section_account -> if (AppSession.getInstance().hasToken) AccountManagementFragment.newInstance() else {
            LoginActivity.start(this, true, false)
            null
        }
        else -> null
    }

    /** The near stops are found from the position, so the stops section keeps location updates on. */
    override fun onPostResume() {
        super.onPostResume()
        // This also turns updates back on after another activity, such as the stop search, returns
        // while the stops section is current.
        if (currentSection == R.id.section_stops) enableLocationUpdates(true)
    }

    /** A push message's content shows as the tracker dialog, whose actions this screen answers. */
    override fun onRemoteMessage(event: StringMapHolder) {
        // Removing the sticky event keeps EventBus from delivering it again to a later subscriber,
        // which would show the dialog a second time.
        EventBus.getDefault().removeStickyEvent(event)
        TrackerDialogFragment.create(event.data).show(supportFragmentManager, "TrackerDialogFragment")
    }

    override fun onNearStopSelected(stop: Stop, stopTime: StopTime?) {
        openStop(stop)
    }

    override fun onStopDetailsRequested(stop: Stop?) {
        // A null stop opens nothing.
        stop?.let { openStop(it) }
    }

    /** A transport company's page opens in the app's web view. */
    override fun onAgencySelected(agency: Agency?) {
        // A missing agency, or one without a URL, is ignored.
        if (agency != null && agency.url.isNotEmpty()) WebViewActivity.start(this, agency.url, agency.name)
    }

    /** A wrong-time report was sent: back to the trip, with the answer. */
    override fun showMessage(message: String) {
        supportFragmentManager.popBackStack()
        DialogHelper.showAppMessageText(this, message)
    }

    /** A departure's trip: its stops in order, with their times. */
    override fun onShowTripDetails(stopTime: SimpleStopTime, route: Route, stop: Stop, serviceDate: String?) {
        // The trip opens by the departure's trip key, together with the id of the stop it was
        // picked at.
        showFragment(TripStopsFragment.newInstance(stopTime.getTripPk(), stop.stopId), true)
    }

    override fun onShowStopTimeDetails(stopTime: StopTime, serviceDate: String?) {
        // A stop time without a trip opens nothing; the stop id passed on may be null.
        val trip = stopTime.getTrip() ?: return
        showFragment(TripStopsFragment.newInstance(trip.tripId, stopTime.getStop()?.stopId), true)
    }

    override fun onShowAllLines(stop: Stop, serviceDate: String?) {
        // Only the stop and the service date are passed; the two middle arguments stay null.
        showFragment(StopFragment.newInstance(stop, null, null, serviceDate), true)
    }

    override fun onUseConditionsClicked() {
        WebViewActivity.start(this, RegisterFragment.TERMS_URL)
    }

    override fun onPrivacyInfoClicked() {
        WebViewActivity.start(this, RegisterFragment.PRIVACY_URL)
    }

    override fun onChangePasswordClicked() {
        showFragment(ChangePasswordFragment.newInstance(), true)
    }

    override fun onPasswordChanged() {
        supportFragmentManager.popBackStack()
    }

    /** The session ended on the server: the app forgets it too. */
    override fun onSessionEnded() {
        logoutByUser()
    }

    /** The code to delete the account was sent: the user enters it next. */
    override fun onAssistantCancelled() {
        showFragment(DeleteAccountFragment.newInstance(), true)
    }

    override fun onAccountDeleted() {
        logoutByUser()
    }

    /** The user ended the session here, so the login tells of no other device. */
    private fun logoutByUser() {
        // The flag is reset as soon as logout returns, so a logout by any other path is seen as
        // not the user's.
        loggedOutByUser = true
        logout()
        loggedOutByUser = false
    }

    /**
     * The third argument is true unless the logout came through logoutByUser.
     */
    override fun openLoginAfterLogout() = LoginActivity.start(this, true, !loggedOutByUser)

    override fun onRewardClicked(reward: Reward) {
        showFragment(RewardFragment.newInstance(reward), true)
    }

    override fun onRedeem(message: String, rewardImageUrl: String) {
        showFragment(SuccessFragment.newInstance("tag.pop_back", message, imageUrl = rewardImageUrl), true)
    }

    override fun onMySessionsClicked() {
        showFragment(SessionsFragment.createFragment(), true)
    }

    override fun onLoginClicked() {
        LoginActivity.start(this, true, false)
    }

    override fun onVendorSelected(vendor: Vendor?) {
        vendor?.let { showFragment(VendorTicketsFragment.newInstance(it), true) }
    }

    override fun onBuyRequested() {
        // Setting the selected item runs the bar's listener, so the tickets section opens through
        // showSection as if the tab were tapped.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.section_tickets
    }

    override fun onAccountRequested() {
        // Without a token this opens the login instead of the account.
        showSection(R.id.section_account)
    }

    override fun onSearchClicked() {
        showFragment(SearchTicketsFragment.newInstanceForVendor(), true)
    }

    override fun onFindRouteClick(vendor: Vendor) {
        showFragment(SearchTicketsFragment.newInstanceForVendor(vendor), true)
    }

    override fun onSelectVendor() {
        showFragment(SelectVendorTicketFragment.createFragment(), true)
    }

    /** The tickets for a trip between two places. */
    override fun onSearch(departure: SearchResult, destination: SearchResult, issuerId: String?) {
        showFragment(SearchTicketsFragment.newInstanceForSearch(departure, destination, issuerId), true)
    }

    override fun onLegSelected(departure: SearchResult, destination: SearchResult, agencyId: String?) {
        // The leg's agency id is used as the issuer id of the ticket search.
        onSearch(departure, destination, agencyId)
    }

    override fun onPlacesChanged(departure: SearchResult?, destination: SearchResult?) {
    }

    override fun onOptionsRequested() {
        showFragment(PlannerOptionsFragment.newInstance(), true)
    }

    override fun onItineraryChosen(itinerary: Itinerary, departure: SearchResult?, destination: SearchResult?, calendar: Calendar, index: Int) {
        // Without both ends of the trip no summary opens.
        if (departure != null && destination != null) {
            showFragment(ItinerarySummaryFragment.newInstance(itinerary, departure, destination, calendar, index), true)
        }
    }

    // The map draws nothing here (see stubs/java/unnamed/MapController.kt).
    override fun drawItinerary(itinerary: Itinerary, isMainButtonShown: Boolean) {
    }

    override fun onItineraryLoaded(itinerary: Itinerary) {
    }

    override fun onGoToTickets() {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.section_tickets
    }

    // The crowd report on an itinerary is made in SignalCrowdActivity.
    override fun onSignalCrowdRequested(itinerary: Itinerary, start: SearchResult, end: SearchResult, time: Calendar) {
        SignalCrowdActivity.startActivity(this, itinerary, start, end, time)
    }

    /** An itinerary planned in the crowding section opens in its summary, which asks for the report. */
    override fun onCrowdReportRequested(itinerary: Itinerary, departure: SearchResult?, destination: SearchResult?, departureDate: Calendar) {
        if (departure != null && destination != null) showFragment(ReportTripFragment.newInstance(itinerary, departure, destination, departureDate), true)
    }

    override fun onReportRequested(itinerary: Itinerary, start: SearchResult, end: SearchResult, time: Calendar, itineraryIdToUpdate: String?) {
        // The id of the saved itinerary to update, when there is one, goes on to the report
        // activity.
        SignalCrowdActivity.startActivity(this, itinerary, start, end, time, itineraryIdToUpdate)
    }

    /** A saved itinerary of mine opens its crowding trip, which plans it again to choose its update. */
    override fun onTripSelected(trip: ItineraryLeg2) {
        showFragment(CrowdingTripFragment.newInstance(trip), true)
    }

    /** The chosen itinerary opens in its summary, whose report updates the saved one. */
    override fun updateItinerary(itinerary: Itinerary, departure: SearchResult, destination: SearchResult, calendar: Calendar, itineraryIdToUpdate: String) {
        showFragment(ReportTripFragment.newInstance(itinerary, departure, destination, calendar, itineraryIdToUpdate), true)
    }

    /** A crowd report is made on a planned itinerary, so it starts from the planner. */
    /** My itineraries' crowding report button opens the crowding section, where the trip is planned. */
    override fun onSignalCrowdClicked() {
        showSection(R.id.section_crowding)
    }

    override fun onProductSelected(product: Product) {
        // All three product callbacks open the ticket screen with request code 700, and purchases
        // use 701. onActivityResult acts only on 702, so those results reach only the base class.
        TicketActivity.startWithProduct(product, this, 700)
    }

    override fun onProductClicked(product: Product) {
        TicketActivity.startWithProduct(product, this, 700)
    }

    override fun onProductClick(product: Product) {
        TicketActivity.startWithProduct(product, this, 700)
    }

    override fun onPurchaseSelected(purchase: Purchase) {
        TicketActivity.startWithPurchase(purchase, this, 701)
    }

    private fun openStop(stop: Stop) {
        // Stops from the near list, detail requests and the stop search all open here with true as
        // the second argument.
        showFragment(StopFragment.newInstance(stop), true)
    }

    /**
     * A result of 0 means no title, and onCreateOptionsMenu then adds no item for that name. The
     * names here must match those in openLateralItem.
     */
    private fun lateralItemTitle(item: String): Int = when (item) {
        "news" -> R.string.news_title
        "twitter" -> R.string.twitter
        "disruption_report" -> R.string.report_disruption
        "contact_us" -> R.string.contact_us
        else -> 0
    }

    private fun openLateralItem(item: String) {
        // A name with no match does nothing.
        when (item) {
            "news" -> openNews(this)
            "twitter" -> openTwitter(this)
            "disruption_report" -> openDisruptionReport(this)
            "contact_us" -> contactAction(this)
        }
    }

    companion object {
        private const val KEY_SECTION = "key_section"
        /**
         * Base for the ids of the lateral items added at run time.
         */
        private const val LATERAL_ITEM_BASE = 1000
        /**
         * Kept apart from 700 and 701, the request codes used for the ticket screen.
         */
        private const val REQUEST_SEARCH_STOP = 702
    }
}
