/*
 * Keeps the app's session and settings in one process-wide object backed by Android
 * SharedPreferences. It must be created once through initialize with the Application before
 * getInstance is used, and the constructor refuses a second instance. Most properties read or
 * write preferences on every call through the nested SharedPrefs helper, storing lists and objects
 * as JSON via JsonUtils or GsonWrapper. The auth token, user, tracking choice and sync flag are
 * also held in memory. Remote configuration is a JSON object loaded lazily from saved preferences
 * or the bundled raw resource, and most flag getters fall back key by key to that resource and
 * then to a fixed default.
 */
package unnamed

import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import com.google.gson.JsonParser
import com.google.gson.JsonObject
import android.app.Application
import android.content.Context
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.accounts.TokenResponse
import it.fenvivo.generic.utils.GsonWrapper
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import unnamed.AccountDetails as User
import unnamed.Search as TicketSearch
import unnamed.Stop2 as StopSt
import unnamed.TravelQuery as CrowdReport
import unnamed.AuthCredentials as Token

/**
 * Only the application context of ctx is kept, so an Activity passed here is not held by the
 * session.
 */
class AppSession (ctx: Context){

    /**
     * Every preference access below dereferences this with !!, so a cleared reference makes those
     * calls throw NullPointerException.
     */
    private var contextRef: WeakReference<Context?>? = null

    /**
     * In-memory copy of the persisted token under "token"; getToken fills it on first use and
     * clearToken empties both copies.
     */
    @Volatile
    private var token: Token? = null
    /**
     * Held only in memory: save() writes nothing, so after a process restart this is null until
     * setUser is called again.
     */
    private var user: User? = null

    /**
     * Null until ensureConfigsLoaded or saveConfigs sets it; volatile so the unlocked null check
     * in ensureConfigsLoaded sees a value written under the lock.
     */
    @Volatile
    private var jConfigs: JsonObject? = null

    /**
     * Null means the choice has not been read or was never made; getWantBeTracked fills it from
     * preferences.
     */
    private var wantBeTracked: Boolean? = null

    /**
     * Not persisted, so it reads false again after every process restart.
     */
    private var pendingSync = false

    init {
        // Guards against building a second instance; initialize assigns INSTANCE only after this
        // constructor returns, so its own call passes.
        if (INSTANCE != null) {
            throw RuntimeException("Oggetto già inizializzato. Chiamare il metodo getInstance per ottenerlo")
        }

        contextRef = WeakReference(ctx.applicationContext)
    }

    fun getContext(): Context? {
        return contextRef?.get()
    }

    fun clearToken() {
        this.token = null
        // Removing the stored copy too keeps getToken from reloading the old token on its next
        // call.
        SharedPrefs.remove("token", getContext()!!)
    }

    val recentTicketSearches: ArrayList<TicketSearch>
        get() {
            // SharedPrefs.getString returns "" for a missing key, so an empty string means nothing
            // was ever saved.
            val s = SharedPrefs.getString("key_recent_ticket_searches", getContext()!!)
            if (s.isEmpty()) {
                return ArrayList()
            }
            // The anonymous TypeToken subclass keeps the element type that erasure would drop, so
            // Gson builds TicketSearch objects rather than generic maps.
            val type: Type = object : TypeToken<ArrayList<TicketSearch>>() {
            }.getType()
            return JsonUtils.fromJson(s, type)
        }

    /**
     * Overwrites the whole stored list, so callers pass the complete list, not just new entries.
     */
    fun saveRecentTicketSearches(searches: ArrayList<TicketSearch>) {
        val s = JsonUtils.toJson(searches)
        SharedPrefs.putString("key_recent_ticket_searches", s, getContext()!!)
    }

    val recentStops: ArrayList<StopSt>
        get() {
            val s = SharedPrefs.getString("key_recent_stops", getContext()!!)
            if (s.isEmpty()) {
                return ArrayList()
            }
            val type: Type = object : TypeToken<ArrayList<StopSt>>() {
            }.getType()
            return JsonUtils.fromJson(s, type)
        }

    fun saveRecentStops(stops: ArrayList<StopSt>) {
        val s = JsonUtils.toJson(stops)
        SharedPrefs.putString("key_recent_stops", s, getContext()!!)
    }

    /**
     * Both values come from a separate named preferences file, not "prefs"; a missing entry comes
     * back as an empty string, so callers check isAuthenticated first.
     */
    val authenticationCredentials: Pair<String, String>
        get() {
            val deviceId = SharedPrefs.getString(
                "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION_SECRET_ID_DEVICE",
                getContext()!!,
                "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION"
            )
            val token = SharedPrefs.getString(
                "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION_TOKEN",
                getContext()!!,
                "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION"
            )
            return Pair(deviceId, token)
        }

    /**
     * True only when both the token and the device secret keys exist in that file; the email entry
     * is not checked.
     */
    val isAuthenticated: Boolean
        get() = SharedPrefs.containsKey(
            "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION_TOKEN",
            getContext()!!,
            "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION"
        ) &&
                SharedPrefs.containsKey(
                    "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION_SECRET_ID_DEVICE",
                    getContext()!!,
                    "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION"
                )

    /**
     * Clears the four entries in the separate authentication file; the Token stored under "token"
     * in the default file is cleared only by clearToken.
     */
    fun clearAuthentication() {
        SharedPrefs.remove(
            "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION_EMAIL", getContext()!!,
            "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION"
        )
        SharedPrefs.remove(
            "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION_SECRET_ID_DEVICE", getContext()!!,
            "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION"
        )
        SharedPrefs.remove(
            "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION_TOKEN", getContext()!!,
            "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION"
        )
        SharedPrefs.remove(
            "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION_TOBE", getContext()!!,
            "biz.zetesis.smarticket.authentication.AuthenticationManager.PREFERENCE_AUTHENTICATION"
        )
    }

    val isOnboardingSeen: Boolean
        get() = SharedPrefs.getBoolean("key_onboarding_seen", getContext()!!, false)

    fun setOnboardingSeen(onboardingSeen: Boolean) {
        SharedPrefs.putBoolean("key_onboarding_seen", onboardingSeen, getContext()!!)
    }

    // Whether the location settings dialog was already asked for once.
    fun isLocationSettingsRequested(): Boolean =
        SharedPrefs.getBoolean("key_location_settings_requested", getContext()!!, false)

    fun setLocationSettingsRequested(requested: Boolean) {
        SharedPrefs.putBoolean("key_location_settings_requested", requested, getContext()!!)
    }

    /**
     * Defaults to true, so the volume counts as on until the user turns it off.
     */
    val assistantVolumeOn: Boolean
        get() = SharedPrefs.getBoolean("key_assistant_volume_on", getContext()!!, true)

    fun setAssistantVolumeOn(volumeOn: Boolean) {
        SharedPrefs.putBoolean("key_assistant_volume_on", volumeOn, getContext()!!)
    }

    val favouritesStopsSync: Boolean
        get() = SharedPrefs.getBoolean("key_favourites_stops_sync", getContext()!!, false)

    /**
     * Calling with no argument stores true.
     */
    fun setFavouritesStopsSync(favouritesStopsSync: Boolean = true) {
        SharedPrefs.putBoolean("key_favourites_stops_sync", favouritesStopsSync, getContext()!!)
    }

    /**
     * Returns an empty string until saveAnonymousId has been called.
     */
    val anonymousId: String
        get() = SharedPrefs.getString("key_anonymous_id", getContext()!!)

    fun saveAnonymousId(value: String) {
        SharedPrefs.putString("key_anonymous_id", value, getContext()!!)
    }

    /**
     * Returns null when nothing has been saved, rather than an empty object.
     */
    val firebaseTokenState: UserProfile?
        get() {
            val s = SharedPrefs.getString("key_firebase_token_state", getContext()!!)
            if (s.isEmpty()) {
                return null
            }
            return JsonUtils.fromJson(s, UserProfile::class.java)
        }

    fun saveFirebaseTokenState(state: UserProfile) {
        val s = JsonUtils.toJson(state)
        SharedPrefs.putString("key_firebase_token_state", s, getContext()!!)
    }

    val isMandatoryLoginSeen: Boolean
        get() = SharedPrefs.getBoolean("key_mandatory_login_seen", getContext()!!, false)

    /**
     * Only ever stores true; nothing here sets the flag back to false.
     */
    fun setMandatoryLoginSeen() {
        SharedPrefs.putBoolean("key_mandatory_login_seen", true, getContext()!!)
    }

    val preferredModes: Int
        get() {
            // SharedPrefs.getInt yields -1 for a missing key, so an unset value reads as 2; a
            // stored -1 also reads back as 2.
            val mods = SharedPrefs.getInt("key.planner.preferred_modes", getContext()!!)
            return if (mods == -1) 2 else mods
        }

    fun setPreferredModes(mods: Int) {
        SharedPrefs.putInt("key.planner.preferred_modes", mods, getContext()!!)
    }

    val preferredWay: Int
        get() {
            // Same -1 sentinel as preferredModes: unset reads as 1, a stored 3 reads as 3.
            val way = SharedPrefs.getInt("key.planner.preferred_way", getContext()!!)
            return if (way == -1) 1 else way
        }

    fun setPreferredWay(way: Int) {
        SharedPrefs.putInt("key.planner.preferred_way", way, getContext()!!)
    }

    val isRememberPlannerOptions: Boolean
        get() = SharedPrefs.getBoolean("key.planner.remember_options", getContext()!!, false)

    fun setRememberPlannerOptions(rememberPlannerOptions: Boolean) {
        SharedPrefs.putBoolean("key.planner.remember_options", rememberPlannerOptions, getContext()!!)
    }

    val isOverlayWindowRequested: Boolean
        get() = SharedPrefs.getBoolean("key_overlay_window_requested", getContext()!!, false)

    fun setOverlayWindowRequested(overlayWindowRequested: Boolean) {
        SharedPrefs.putBoolean("key_overlay_window_requested", overlayWindowRequested, getContext()!!)
    }

    fun addCrowdReport(report: CrowdReport) {
        // Copies the stored list so the new report can be put first, keeping newest-first order.
        val reports = ArrayList<CrowdReport>(this.lastCrowdReports)
        reports.add(0, report);

        // Only the five most recent reports are kept
        if(reports.size > 5){
            // Drops a single entry per call, so a stored list already longer than five only
            // shrinks by one.
            reports.removeLast();
        }

        saveCrowdReports(reports)
    }

    val lastCrowdReports: ArrayList<CrowdReport>
        get() {
            val json = SharedPrefs.getString("key_last_crowd_reports", getContext()!!)
            if (json.isEmpty()) {
                return ArrayList()
            }
            // The generic type is captured here so Gson rebuilds CrowdReport elements.
            val crowdReportsType: Type = object : TypeToken<ArrayList<CrowdReport>>() {
                // Specifica il tipo generico
            }.getType()

            return JsonUtils.fromJson(json, crowdReportsType)
        }

    /**
     * Replaces the stored list as given; the five-entry limit is applied only in addCrowdReport.
     */
    fun saveCrowdReports(crowdReports: ArrayList<CrowdReport>) {
        val json = JsonUtils.toJson(crowdReports)
        SharedPrefs.putString("key_last_crowd_reports", json, getContext()!!)
    }

    fun getUser(): User? {
        return user
    }

    fun setUser(user: User) {
        this.user = user
    }

    fun clearUser() {
        this.user = null
    }

    // Every setter writes its value through at once, so there is nothing left to write here.
    fun save() {
    }

    // The push topic of the signed-in user, empty while no user is known.
    fun getUserTopic(): String {
        val id = user?.id
        // Example: an id of 42 gives "user_42"; a null or empty id gives "".
        return if (id.isNullOrEmpty()) "" else "user_$id"
    }

    fun getToken(): Token? {
        // After the first successful load the cached token is returned without touching
        // preferences; an empty stored string leaves it null.
        if (token == null) {
            val s = SharedPrefs.getString("token", getContext()!!)
            if (s.isNotEmpty()) {
                token = GsonWrapper.getInstance().fromJson(s, Token::class.java)
            }
        }
        return token
    }

    val hasToken: Boolean
        get() = getToken() != null

    fun saveToken(tokenResponse: TokenResponse) {
        // The in-memory copy is set before it is written, so getToken returns the new token at
        // once.
        token = tokenResponse.toAuthToken()
        // Passing the Token type explicitly makes Gson serialise by that declared type instead of
        // the runtime class of the object.
        SharedPrefs.putObject("token", token!!, getContext()!!, object : TypeToken<Token>() {}.getType())
    }

    val validPurchasesPageSize: Int
        get() {
            ensureConfigsLoaded()
            // An absent key yields 100; a present value that is not numeric makes asInt throw.
            val sz = jConfigs!!.get("valid_purchases_page_size")
            return if (sz != null) sz.asInt else 100
        }

    val busFetchFrequency: Int
        get() {
            ensureConfigsLoaded()
            // An absent key yields 10.
            val freq = jConfigs!!.get("bus_fetch_frequency")
            return if (freq != null) freq.asInt else 10
        }

    val googlePlacesBounds: String
        get() {
            ensureConfigsLoaded()
            // No fallback here: if the key is absent, get returns null and asString throws
            // NullPointerException. The same holds for agencyGroup and agencyId.
            return jConfigs!!.get("google_places_bounds").asString
        }

    val agencyGroup: String
        get() {
            ensureConfigsLoaded()
            return jConfigs!!.get("agency_group").asString
        }

    val agencyId: String
        get() {
            ensureConfigsLoaded()
            return jConfigs!!.get("agency_id").asString
        }

    val canSelectAgencyForTickets: Boolean
        get() {
            ensureConfigsLoaded()
            var sz = jConfigs!!.get("can_select_agency_for_tickets")
            // When the loaded configs lack the key, the bundled resource is read and parsed again
            // on every call. Example: saved configs without the key and a resource holding false
            // give false, and only when both lack it is the default true used.
            if (sz == null) {
                sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                    .asJsonObject.get("can_select_agency_for_tickets")
            }
            return if (sz != null) sz.asBoolean else true
        }

    fun saveConfigs(configs: String?) {
        // A null argument leaves both the stored and in-memory configs as they were.
        if (configs == null) {
            return
        }

        // Shares the lock with ensureConfigsLoaded, so a save never interleaves with a lazy load.
        // Parsed before the prefs are written, so invalid JSON is not persisted; the error is
        // only logged and the stored and in-memory configs keep their old value.
        synchronized(this) {
            try {
                this.jConfigs = JsonParser.parseString(configs).asJsonObject
                SharedPrefs.putString("key_teseo_configs", configs, getContext()!!)
            } catch (e: Exception) {
                Logger.logError(e)
            }
        }
    }

    companion object {

        /**
         * Written only inside initialize under the class lock; volatile so the unlocked checks see
         * it.
         */
        @Volatile
        private var INSTANCE: AppSession? = null

        fun getInstance(): AppSession {
            // The lock only re-checks; this call never creates the instance and throws until
            // initialize has run.
            if (INSTANCE == null) {
                synchronized(AppSession::class.java) {
                    if (INSTANCE == null) {
                        throw RuntimeException("Storage not initalized, please call init!!")
                    }
                }
            }
            return INSTANCE!!
        }

        /**
         * Later calls return the first instance, and the application they pass is not used.
         */
        fun initialize(application: Application): AppSession {
            if (INSTANCE == null) {
                synchronized(AppSession::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = AppSession(application)
                    }
                }
            }
            return INSTANCE!!
        }
    }

    // Loads the configs saved in the preferences, falling back to the bundled raw resource
    fun ensureConfigsLoaded() {
        // Double-checked: the common path reads the volatile field without locking, and the lock
        // makes only one thread parse and assign.
        if (jConfigs == null) {
            synchronized(this) {
                if (jConfigs == null) {
                    val rawConfigs = SharedPrefs.getString("key_teseo_configs", getContext()!!)

                    // Nothing saved yet, so the bundled resource is used; it is not written to
                    // preferences, so this happens again after each restart until saveConfigs
                    // runs.
                    if (rawConfigs.isEmpty()) {
                        jConfigs = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                            .asJsonObject
                    } else {
                        // The saved string was stored by saveConfigs only after it parsed, so it
                        // is expected to parse here too.
                        jConfigs = JsonParser.parseString(rawConfigs).asJsonObject
                    }
                }
            }
        }
    }

    fun getLateralMenuItems(): JsonArray {
        ensureConfigsLoaded()
        // Resolves in three steps: loaded configs, then the bundled resource, then an empty array,
        // so callers never get null.
        val item = jConfigs!!.get("lateral_menu_items")
        // A present value that is not a JSON array makes asJsonArray throw IllegalStateException
        // instead of falling back.
        var items = if (item != null) item.asJsonArray else null
        if (items != null) {
            return items
        } else {
            val fallback = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                .asJsonObject.get("lateral_menu_items")
            items = if (fallback != null) fallback.asJsonArray else null
            if (items == null) {
                items = JsonArray()
            }
            return items
        }
    }

    fun isVendorListInLinesSection(): Boolean {
        ensureConfigsLoaded()
        // Same fallback as canSelectAgencyForTickets, default true.
        var sz = jConfigs!!.get("show_vendor_list_in_lines_section")
        if (sz == null) {
            sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                .asJsonObject.get("show_vendor_list_in_lines_section")
        }
        return if (sz != null) sz.asBoolean else true
    }

    fun isTransportBonusEnabled(): Boolean {
        ensureConfigsLoaded()
        // Same fallback, default false when neither source has the key.
        var sz = jConfigs!!.get("transport_bonus_enabled")
        if (sz == null) {
            sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                .asJsonObject.get("transport_bonus_enabled")
        }
        return if (sz != null) sz.asBoolean else false
    }

    fun usesGsPlaces(): Boolean {
        ensureConfigsLoaded()
        // Same fallback, default false.
        var sz = jConfigs!!.get("uses_gs_places")
        if (sz == null) {
            sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                .asJsonObject.get("uses_gs_places")
        }
        return if (sz != null) sz.asBoolean else false
    }

    val isPlannerOptionsShown: Boolean
        get() {
            ensureConfigsLoaded()
            // Same fallback, default false.
            var sz = jConfigs!!.get("show_planner_options")
            if (sz == null) {
                sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                    .asJsonObject.get("show_planner_options")
            }
            return if (sz != null) sz.asBoolean else false
        }

    val isTripBasedTickets: Boolean
        get() {
            ensureConfigsLoaded()
            // Same fallback, default true.
            var sz = jConfigs!!.get("tickets_trip_based")
            if (sz == null) {
                sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                    .asJsonObject.get("tickets_trip_based")
            }
            return if (sz != null) sz.asBoolean else true
        }

    val isFourthTabShown: Boolean
        get() {
            ensureConfigsLoaded()
            // Same fallback, default false.
            var sz = jConfigs!!.get("show_fourth_tab")
            if (sz == null) {
                sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                    .asJsonObject.get("show_fourth_tab")
            }
            return if (sz != null) sz.asBoolean else false
        }

    val isSingleVendor: Boolean
        get() {
            ensureConfigsLoaded()
            // Same fallback, default true.
            var sz = jConfigs!!.get("single_vendor")
            if (sz == null) {
                sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                    .asJsonObject.get("single_vendor")
            }
            return if (sz != null) sz.asBoolean else true
        }

    fun clearFavouritesStopsSync() {
        // With the key removed, favouritesStopsSync reads its default false again.
        SharedPrefs.remove("key_favourites_stops_sync", getContext()!!)
    }

    fun hasPushNotifications(): Boolean {
        ensureConfigsLoaded()
        // Same fallback, default false.
        var sz = jConfigs!!.get("has_push_notifications")
        if (sz == null) {
            sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                .asJsonObject.get("has_push_notifications")
        }
        return if (sz != null) sz.asBoolean else false
    }

    fun hasRouteTypes(): Boolean {
        ensureConfigsLoaded()
        // Same fallback, default false.
        var sz = jConfigs!!.get("has_route_types")
        if (sz == null) {
            sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                .asJsonObject.get("has_route_types")
        }
        return if (sz != null) sz.asBoolean else false
    }

    fun getWantBeTracked(): Boolean? {
        // Reads preferences only while the cache is null and the key exists, so a choice never
        // made stays null and is looked up again on each call.
        if (wantBeTracked == null && SharedPrefs.containsKey("want_be_tracked", getContext()!!)) {
            wantBeTracked = SharedPrefs.getBoolean("want_be_tracked", getContext()!!, false)
        }
        return wantBeTracked
    }

    fun setWantBeTracked(wantBeTracked: Boolean?) {
        this.wantBeTracked = wantBeTracked
        // A null choice removes the key, so getWantBeTracked reports null again even after a
        // restart.
        if (wantBeTracked != null){
            SharedPrefs.putBoolean("want_be_tracked", wantBeTracked, getContext()!!)
        }else{
            SharedPrefs.remove("want_be_tracked", getContext()!!)
        }
    }

    fun isShowProductsList(): Boolean {
        ensureConfigsLoaded()
        // Same fallback, default true.
        var sz = jConfigs!!.get("show_products_list")
        if (sz == null) {
            sz = JsonParser.parseString(RawResourceReader.readRawResource(getContext()!!, R.raw.teseo_configs))
                .asJsonObject.get("show_products_list")
        }
        return if (sz != null) sz.asBoolean else true
    }

    fun pendingSync(): Boolean {
        return pendingSync;
    }

    fun pendingSync(pendingSync: Boolean) {
        this.pendingSync = pendingSync;
    }

    /**
     * Each helper opens the named file in MODE_PRIVATE on every call; when no name is given it
     * uses "prefs", the file for all session keys except the authentication ones.
     */
    class SharedPrefs {

        companion object {

            fun putBoolean(key: String, value: Boolean, ctx: Context, prefsName: String = "prefs") {
                val sharedPreferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putBoolean(key, value)
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after sees the new value.
                editor.apply()
            }

            fun putInt(key: String, value: Int, ctx: Context, prefsName: String = "prefs") {
                val sharedPreferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putInt(key, value)
                editor.apply()
            }

            fun getInt(key: String, ctx: Context, prefsName: String = "prefs"): Int {
                val sharedPreferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                // Returns -1 when the key is missing, which getters such as preferredModes treat
                // as unset.
                return sharedPreferences.getInt(key, -1)
            }

            fun getBoolean(
                key: String,
                ctx: Context,
                defaultValue: Boolean = false,
                prefsName: String = "prefs"
            ): Boolean {
                val sharedPreferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                return sharedPreferences.getBoolean(key, defaultValue)
            }

            fun putObject(
                key: String,
                obj: Any,
                ctx: Context,
                type: Type? = null,
                prefsName: String = "prefs"
            ) {
                // Without a type the runtime class is used, which loses element types for generic
                // containers; saveToken passes its type for that reason.
                val realType: Type = type ?: obj::class.java
                val sharedPreferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                val json = GsonWrapper.getInstance().toJson(obj, realType)
                editor.putString(key, json)
                editor.apply()
            }


            fun putString(key: String, value: String, ctx: Context, prefsName: String = "prefs") {
                val sharedPreferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putString(key, value)
                editor.apply()
            }

            fun getString(key: String, ctx: Context, prefsName: String = "prefs"): String {
                val sharedPreferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                // The default is "" rather than null, so the !! holds for a missing key and
                // callers test isEmpty.
                return sharedPreferences.getString(key, "")!!
            }

            fun containsKey(key: String, ctx: Context, prefsName: String = "prefs"): Boolean {
                val sharedPreferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                return sharedPreferences.contains(key)
            }

            fun remove(key: String, ctx: Context, prefsName: String = "prefs") {
                val sharedPreferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.remove(key)
                editor.apply()
            }
        }
    }
}
