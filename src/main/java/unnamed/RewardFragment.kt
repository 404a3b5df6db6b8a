/*
 * Shows one reward, lets the user confirm a redeem, and sends a claim request whose outcome goes
 * to the hosting activity. The reward arrives as JSON in the arguments written by newInstance and
 * is read in onCreate, so every later method relies on it being set. A click on the redeem button
 * opens a confirmation dialog. Confirming calls requestRedeem, the task-start callback shows a
 * cancelable loader, and the finish callback routes the response to handleRedeemResponse. The host
 * must implement RedeemListener, which receives the success message and the image url.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import com.bumptech.glide.Glide
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response
import java.util.concurrent.Future

class RewardFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set from the host in onAttach and cleared in onDetach, so a response that finishes after
     * detaching is not forwarded.
     */
    private var listener: RedeemListener? = null
    /**
     * Future of the latest claim request, kept so that a new request can cancel it first.
     */
    private var pendingRequest: Future<*>? = null
    private lateinit var reward: Reward

    override fun getFlag(): Boolean? = false
    override fun getScreenName(): String = "Premio"
    /**
     * Throws if called while the fragment has no view, because the non-null assertion also covers
     * a missing view.
     */
    override fun getSnackbarParent(): CoordinatorLayout = view?.findViewById<CoordinatorLayout>(R.id.coordinator)!!

    private fun onConfirmRedeem(di: DialogInterface, i: Int) {
        requestRedeem()
    }

    /**
     * Only the claim request's tag is handled here; other tags get only the base class handling.
     */
    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        when (taskTag) {
            "8PX9dIV" -> handleRedeemResponse(response)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)
        when (taskTag) {
            "8PX9dIV" -> showLoadingDefault(cancelable = true)
        }
    }

    override fun retryTask(taskTag: String, page: Int) {}

    override fun stopLoading() {
        // Leave empty
    }

    /**
     * A success response is expected to be a DataMessageResponse with a non-null message2, and a
     * missing reward image is sent as an empty string. An unauthorized response logs out, and
     * server error text is shown in an alert while the fragment is attached. Anything else,
     * including a null response, goes to showError. hideLoading runs in finally, so the loader
     * closes even when a branch throws.
     */
    internal fun handleRedeemResponse(response: Response?) {
        try {
            if (response != null && response.isSuccess()) {
                val rr = response as DataMessageResponse
                if (listener != null) listener!!.onRedeem(rr.message2!!, reward.image ?: "")

            } else if (response != null && response.isUnauthorized()) {
                logout()

            } else if (response != null && response.hasErrorMessage()) {
                if (isAdded) DialogHelper.showAlert(attachedContext!!, response.errorMessage!!, false)

            } else {
                showError(false, "8PX9dIV")
            }
        } finally {
            hideLoading()
        }
    }

    internal fun requestRedeem() {
        // Cancelling first means at most one claim request is tracked in pendingRequest.
        cancelPendingRequest()
        // Requires a non-null reward.itemId; its string form identifies the reward to claim.
        val request = ClaimRewardRequest(reward.itemId!!.toString(), attachedContext!!)

        pendingRequest = launchTaskDefault(request, false)
    }

    fun cancelPendingRequest() {
        cancelTask(pendingRequest)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RedeemListener) {
            listener = context

        } else {
            // Attaching to a host that lacks RedeemListener fails at once rather than later at
            // redeem time.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_redeem -> {
                // The dialog is not cancelable, so the user must pick no, which only closes it, or
                // confirm, which starts the claim.
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(reward.itemName)
                    .setMessage(getString(R.string.sure_want_redeem_x_for_y, reward.itemName, reward.creditsRequired))
                    .setCancelable(false)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.confirm) { di, i -> onConfirmRedeem(di, i) }

                // Showing is skipped once the fragment is no longer added to its activity.
                if (isAdded) builder.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments?.containsKey(KEY_REWARD) == true) {
            // A missing key throws, so the fragment cannot exist without a reward; the string must
            // be JSON that JsonUtils can read back as a Reward, as newInstance writes it.
            reward = JsonUtils.fromJson(requireArguments().getString(KEY_REWARD)!!, Reward::class.java)
        } else {
            throw RuntimeException("Missing parameter")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_reward, container, false)

        view.findViewById<AppCompatTextView>(R.id.title).run {
            isSelected = true
            text = reward.itemName
        }

        view.findViewById<AppCompatButton>(R.id.btn_redeem).text = getString(R.string.redeem_for_x, reward.creditsRequired)

        view.findViewById<AppCompatTextView>(R.id.content).text = reward.description

        view.findViewById<AppCompatTextView>(R.id.prize_count).run {
            // A null remaining count is shown as zero, e.g. null gives quantity 0 both for
            // choosing the plural form and for the number inserted.
            val pricesCount = reward.remainingItems ?: 0
            text = this@RewardFragment.resources.getQuantityString(R.plurals.n_available_prizes, pricesCount, pricesCount)
        }

        // The rules document value is inserted into an HTML string, and the movement method set
        // below makes its link clickable.
        view.findViewById<AppCompatTextView>(R.id.redeem_info).text =
            HtmlCompat.fromHtml(getString(R.string.redeeming_you_accept_link, reward.rulesDoc), 63)
        view.findViewById<AppCompatTextView>(R.id.redeem_info).movementMethod = LinkMovementMethod()

        // The redeem button stays disabled unless reward.canBeRequested is explicitly true.
        view.findViewById<AppCompatButton>(R.id.btn_redeem).isEnabled = reward.canBeRequested ?: false

        // The image is loaded only for a non-empty url; otherwise the view keeps what the layout
        // gives it.
        if (reward.image.isNullOrEmpty() == false) {
            Glide.with(view)
                .load(reward.image)
                .into(view.findViewById<AppCompatImageView>(R.id.img_reward))
        }

        view.findViewById<AppCompatButton>(R.id.btn_redeem).setOnClickListener(this)

        return view
    }

    override fun onResume() {
        super.onResume()
        // A null reward name becomes an empty title.
        DialogHelper.setAccessibleTitle(activity, reward.itemName ?: "")
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {

        private const val KEY_REWARD = "key_reward"

        fun newInstance(reward: Reward): Fragment {
            val fragment = RewardFragment()
            val args = Bundle()

            // Stored as JSON under KEY_REWARD, the same key that onCreate reads back.
            args.putString(KEY_REWARD, JsonUtils.toJson(reward))

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Implemented by the host activity; onRedeem receives the server message and the reward image
     * url, which may be empty.
     */
    interface RedeemListener {

        fun onRedeem(message: String, rewardImageUrl: String)
    }
}
