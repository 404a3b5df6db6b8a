/*
 * Shows the signed-in account screen: the email, links to terms, privacy and password change, and
 * delete-account and logout actions that appear only when both a session token and a user are
 * stored. The fragment handles its own clicks and tracking-switch changes, and forwards navigation
 * and session end to the host, which onAttach requires to implement Callbacks. A confirmed delete
 * or logout starts a background task through the base class. Its progress comes back to
 * onTaskStarted and onTaskFinished keyed by tag, which show the loading indicator and then pass
 * the Response to the matching handler; each handler hides loading in a finally block.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.views.AccountItemView
import java.util.concurrent.Future

class AccountManagementFragment: BaseFragment(),
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
	/**
	 * Host contract; onAttach throws a RuntimeException for any Context that does not implement
	 * it, so listener is set from attach until onDetach clears it.
	 */
	interface Callbacks {
		fun onUseConditionsClicked()
		fun onPrivacyInfoClicked()
		fun onChangePasswordClicked()
		fun onSessionEnded()
		fun onAssistantCancelled()
	}

	override fun getFlag(): Boolean {
		return false
	}

	private var listener: Callbacks? = null
	private var deleteAccountTask: Future<*>? = null
	private var logoutTask: Future<*>? = null
	/**
	 * Views by id, filled lazily by findViewCached and emptied in onDestroyView so views from a
	 * destroyed hierarchy are not handed out later.
	 */
	private val viewCache: MutableMap<Int, View> = mutableMapOf()

	override fun getScreenName(): String {
		return "account";
	}

	override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
		// Turning tracking off is refused while the trip service runs: the switch is set back with
		// its listener removed, so restoring the state does not re-enter this method, and a
		// non-cancelable notice is shown only if the fragment is still attached and started.
		if (!isChecked && DeviceUtils.isTripServiceRunning(appContext)) {
			(findViewCached(ViewIds.trackingSwitch) as Switch).setOnCheckedChangeListener(null)
			(findViewCached(ViewIds.trackingSwitch) as Switch).isChecked = !isChecked
			(findViewCached(ViewIds.trackingSwitch) as Switch).setOnCheckedChangeListener(this)
			AlertDialog.Builder(attachedContext!!)
					.setTitle(R.string.app_name)
					.setMessage(R.string.cant_remove_permission_during_assistant)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, null)
					.apply {
						if (isAttachedAndStarted) {
							show()
						}
					}
			return
		}
		// Reached for every check to on, and for a check to off while the service is not running.
		AppSession.getInstance().setWantBeTracked(isChecked)
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			ViewIds.useConditionsText -> listener?.onUseConditionsClicked()
			ViewIds.privacyInfoText -> listener?.onPrivacyInfoClicked()
			ViewIds.changePasswordText -> listener?.onChangePasswordClicked()
			ViewIds.deleteAccountText -> {
				if (isAttachedAndStarted) {
					// Only the positive answer leads to onDeleteAccountConfirmed; the negative
					// button has no action.
					DialogHelper.showYesNo(attachedContext!!, R.string.app_name, R.string.sure_delete_account_definetely, false, { di: DialogInterface, i: Int -> onDeleteAccountConfirmed(di, i) }, null)
				}
			}
			ViewIds.exitText -> {
				// The dialog is always built, but shown only while attached and started; the
				// positive button leads to onLogoutConfirmed.
				AlertDialog.Builder(attachedContext!!)
						.setTitle(R.string.app_name)
						.setMessage(R.string.are_sure_logout)
						.setCancelable(false)
						.setPositiveButton(R.string.yes) { dialog: DialogInterface?, which: Int -> onLogoutConfirmed(dialog, which) }
						.setNegativeButton(R.string.no, null)
						.apply {
							if (isAttachedAndStarted) {
								show()
							}
						}
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val v = inflater.inflate(R.layout.fragment_account_management, container, false)
		v.findViewById<AccountItemView>(ViewIds.extraAccountItem).visibility = View.GONE
		v.findViewById<View>(ViewIds.extraAccountSection).visibility = View.GONE
		ViewCompat.setImportantForAccessibility(v.findViewById<AppCompatTextView>(ViewIds.titleText), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
		ViewCompat.setImportantForAccessibility(v.findViewById<AppCompatTextView>(ViewIds.subtitleText), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
		val storage = AppSession.getInstance()
		val token = storage.getToken()
		val vq = storage.getUser()
		// A missing user shows an empty string rather than null.
		v.findViewById<AccountItemView>(ViewIds.emailItem)
				.value = AppSession.getInstance().getUser()?.email ?: ""
		// account actions are shown only when both token and user are present
		if(token != null && vq != null){
			v.findViewById<AppCompatTextView>(ViewIds.deleteAccountText).visibility = View.VISIBLE
			v.findViewById<AppCompatTextView>(ViewIds.exitText).visibility = View.VISIBLE
			v.findViewById<AppCompatTextView>(ViewIds.changePasswordText).visibility = View.VISIBLE
		}else {
			v.findViewById<AppCompatTextView>(ViewIds.deleteAccountText).visibility = View.GONE
			v.findViewById<AppCompatTextView>(ViewIds.exitText).visibility = View.GONE
			v.findViewById<AppCompatTextView>(ViewIds.changePasswordText).visibility = View.GONE
		}



		// The switch is hidden yet still keeps this fragment as its listener.
		v.findViewById<Switch>(ViewIds.trackingSwitch).visibility = View.GONE
		v.findViewById<AppCompatTextView>(ViewIds.trackingLabel).visibility = View.GONE
		v.findViewById<Switch>(ViewIds.trackingSwitch).setOnCheckedChangeListener(this)
		v.findViewById<AppCompatTextView?>(ViewIds.changePasswordText)?.setOnClickListener(this)
		v.findViewById<AppCompatTextView?>(ViewIds.privacyInfoText)?.setOnClickListener(this)
		v.findViewById<AppCompatTextView?>(ViewIds.useConditionsText)?.setOnClickListener(this)
		v.findViewById<AppCompatTextView?>(ViewIds.deleteAccountText)?.setOnClickListener(this)
		v.findViewById<AppCompatTextView?>(ViewIds.exitText)?.setOnClickListener(this)


		return v
	}

	override fun onDestroyView() {
		super.onDestroyView()
		clearViewCache()
	}

	private fun onDeleteAccountConfirmed(di: DialogInterface?, i: Int) {
		startDeleteAccount()
	}

	private fun onLogoutConfirmed(di: DialogInterface?, i: Int) {
		// With push notifications a server logout task runs and onSessionEnded follows only if it
		// succeeds; otherwise the session ends at once with no request.
		if(AppSession.getInstance().hasPushNotifications()) {
			startLogout()
		}else{
			listener?.onSessionEnded()
		}
	}

	private fun onAssistantDismissed(di: DialogInterface?, i: Int) {
		listener?.onAssistantCancelled()
	}

	override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
		super.onTaskFinished(taskTag, response, page)
		// Tags other than these two are passed to the base class and then ignored here.
		when (taskTag) {
			"hkHt1Wj" -> {
				handleDeleteAccountResponse(taskTag, response)
			}
			"214RU67A" -> {
				handleLogoutResponse(taskTag, response)
			}
		}
	}

	fun onTaskProgress(taskTag: String, page: Int) {
	}

	override fun onTaskStarted(taskTag: String) {
		super.onTaskStarted(taskTag)
		when (taskTag) {
			"hkHt1Wj" -> {
				showLoadingDefault(true)
			}
			"214RU67A" -> {
				showLoadingDefault(true)
			}
		}
	}

	private fun startDeleteAccount() {
		// The previous Future goes to cancelTask before the field is replaced, so the fragment
		// holds one delete request at a time.
		cancelDeleteAccountTask()
		deleteAccountTask = launchTaskDefault(ResendCodeTask(appContext!!), false)
	}

	private fun handleDeleteAccountResponse(taskTag: String?, response: Response?) {
		// Checked in order: null gives a generic error, success shows the server message,
		// unauthorized calls logout, an error with no text gives a generic error, otherwise the
		// server text is shown; the finally block hides loading even if a cast or !! throws.
		try {
			if (response == null) {
				showError(false, taskTag!!)
				return
			}
			if (response.isSuccess) {
				// The cast throws ClassCastException for any other Response type, and !! throws
				// when message2 is null; dismissing the dialog reports onAssistantCancelled to the
				// host.
				val message: String = (response as DataMessageResponse).message2!!
				if (isAttachedAndStarted) {
					DialogHelper.showAlertWithListener(attachedContext!!, message, false) { dialog: DialogInterface?, which: Int -> onAssistantDismissed(dialog, which) }
				}
			} else if (response.isUnauthorized) {
				logout()
			} else if (!response.hasErrorMessage()) {
				showError(false, taskTag!!)
			} else {
				if (isAttachedAndStarted) {
					DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
				}
			}
		} finally {
			hideLoading()
		}
	}

	private fun startLogout() {
		cancelLogoutTask()
		logoutTask = launchTaskDefault(LogoutTask(appContext!!), false)
	}

	private fun handleLogoutResponse(taskTag: String?, response: Response?) {
		try {
			// A null response is dropped without a message, but the finally block still hides the
			// loading indicator.
			if (response == null) {
				return
			}
			if (response.isSuccess) {
				listener?.onSessionEnded()
			} else if (!response.hasErrorMessage()) {
				showError(false, taskTag!!)
			} else if (isAdded) {
				DialogHelper.showAlert(attachedContext!!, response.errorMessage!!, false)
			}
		} finally {
			hideLoading()
		}
	}

	fun findViewCached(id: Int): View? {
		// Only non-null lookups are cached, so an id that is not found is searched again on the
		// next call; before the view exists the result is null and nothing is stored.
		var v = viewCache[id]
		if (v == null) {
			if(view != null) {
				v = view!!.findViewById(id)
				if (v != null) {
					viewCache[id] = v
				}
			}
		}
		return v
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is Callbacks) {
			listener = context
		} else {
			throw RuntimeException("$context must implement OnFragmentInteractionListener")
		}
	}

	override fun getSnackbarParent(): CoordinatorLayout {
		// Casting a null lookup throws, so this needs the view to exist and to contain the
		// coordinator id.
		return findViewCached(ViewIds.coordinator) as CoordinatorLayout
	}

	fun clearViewCache() {
		viewCache.clear()
	}

	override fun onDetach() {
		super.onDetach()
		// Later callbacks then do nothing, through the safe calls on listener.
		listener = null
	}

	fun onEmptyHook() {

	}

	private fun cancelDeleteAccountTask() {
		cancelTask(deleteAccountTask)
	}
	private fun cancelLogoutTask() {
		cancelTask(logoutTask)
	}

	override fun onResume() {
		super.onResume()
		// Runs on every resume, so the accessible title is set again when the screen returns to
		// the foreground.
		DialogHelper.setAccessibleTitleRes(activity, R.string.account_management)
	}

	companion object {
		/**
		 * Passes an empty Bundle through setArgumentsOnce and returns that call's result.
		 */
		fun newInstance(): Fragment {
			val args = Bundle()
			val fragment = AccountManagementFragment()
			return fragment.setArgumentsOnce(args)
		}
	}
}
