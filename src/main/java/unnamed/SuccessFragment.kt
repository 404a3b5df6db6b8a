/*
 * Shows a confirmation screen with a message and optional title, image and buttons, all configured
 * through arguments built by newInstance. onCreate checks the required arguments and copies them
 * into fields, and onCreateView fills the inflated layout from those fields. Presses of the ok
 * button, the second button or the home menu item go to the host, which must implement
 * SuccessListener. The ok button and home report the ok tag, while the second button reports the
 * tag and Bundle from its SecondButtonData.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import com.bumptech.glide.Glide
import it.fenvivo.generic.fragments.SecondButtonData

class SuccessFragment : BaseLocationFragment(), View.OnClickListener {

    companion object {
        /**
         * Empty title, image URL or first button text is never stored, so empty and null behave
         * alike and the layout defaults stay. The tag and message are always stored, as onCreate
         * requires.
         */
        fun newInstance(
            tag: String,
            message: String,
            title: String? = null,
            imageUrl: String? = null,
            secondButtonData: SecondButtonData? = null,
            firstButtonText: String? = null
        ): Fragment {
            return SuccessFragment().setArgumentsOnce(Bundle().apply {
                putString("key_ok_tag", tag)
                putString("key_message", message)
                title?.takeIf { it.isNotEmpty() }?.run { putString("key_title", this) }
                imageUrl?.takeIf { it.isNotEmpty() }?.run { putString("key_image_url", this) }
                secondButtonData?.run { putParcelable("key_second_button_data_tag", this) }
                firstButtonText?.takeIf { it.isNotEmpty() }?.run { putString("key_first_button_text", this) }
            })
        }
    }

    interface SuccessListener {

        fun onSecondButtonClicked(tag: String, args: Bundle?)

        fun onOkClicked(tag: String)
    }

    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    private lateinit var message: String

    /**
     * An empty string here, in imageUrl and in firstButtonText means the argument was not given.
     */
    private var title: String = ""

    private var imageUrl: String = ""

    /**
     * These three stay null unless SecondButtonData was supplied; a null or empty text hides the
     * second button.
     */
    private var secondButtonText: String? = null

    private var secondButtonTag: String? = null

    private var secondButtonArgs: Bundle? = null

    private var firstButtonText: String = ""

    private var okTag: String = ""

    private var listener: SuccessListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SuccessListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_ok) {
            listener?.onOkClicked(okTag)
        } else if (v?.id == R.id.btn_second) {
            // The second button gets this listener only when it is visible, so secondButtonTag!!
            // relies on the supplied SecondButtonData carrying a tag.
            listener?.onSecondButtonClicked(secondButtonTag!!, secondButtonArgs)
        }
    }

    override fun retryTask(taskTag: String, page: Int) {

    }

    override fun stopLoading() {

    }

    override fun getSnackbarParent(): CoordinatorLayout {
        return requireView().findViewById(ViewIds.coordinator)
    }

    override fun getScreenName(): String {
        return ""
    }

    override fun getFlag(): Boolean? {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The message and ok tag are mandatory, and missing either one fails fast.
        if (!hasAllArguments("key_message", "key_ok_tag")) {
            throw RuntimeException("Missing parameter!!")
        }

        message = requireArguments().getString("key_message")!!
        okTag = requireArguments().getString("key_ok_tag")!!
        // newInstance only puts non-null values, so the !! reads hold for arguments it built.
        if (requireArguments().containsKey("key_title")) {
            title = requireArguments().getString("key_title")!!
        }
        if (requireArguments().containsKey("key_image_url")) {
            imageUrl = requireArguments().getString("key_image_url")!!
        }

        if (requireArguments().containsKey("key_second_button_data_tag")) {
            val data = requireArguments().getParcelable<SecondButtonData>("key_second_button_data_tag")!!
            secondButtonArgs = data.args
            secondButtonTag = data.tag
            secondButtonText = data.text
        }

        if (requireArguments().containsKey("key_first_button_text")) {
            firstButtonText = requireArguments().getString("key_first_button_text")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_success, container, false)

        val tv: AppCompatTextView = root.findViewById(ViewIds.tvMessage)
        tv.text = message

        // Without a title, the layout's own title text is left in place.
        if (!title.isNullOrEmpty()) {
            val tvTitle: AppCompatTextView = root.findViewById(ViewIds.tvTitle)
            tvTitle.text = title
        }

        // Without an image URL, a built-in done drawable is used, chosen by SDK version; otherwise
        // Glide loads the URL into the same view.
        if (imageUrl.isNullOrEmpty()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                root.findViewById<AppCompatImageView>(ViewIds.ivImage).setImageDrawable(ContextCompat.getDrawable(appContext!!, R.drawable.ic_done_primary))
            } else {
                root.findViewById<AppCompatImageView>(ViewIds.ivImage).setImageDrawable(ContextCompat.getDrawable(appContext!!, R.drawable.ic_done_circle))
            }
        } else {
            Glide.with(root).load(imageUrl).into(root.findViewById<AppCompatImageView>(ViewIds.ivImage))
        }

        // The second button is hidden unless it has text; only then does it get text and the click
        // listener.
        if (secondButtonText.isNullOrEmpty()) {
            root.findViewById<AppCompatButton>(ViewIds.btnSecond).visibility = View.GONE
        } else {
            root.findViewById<AppCompatButton>(ViewIds.btnSecond).visibility = View.VISIBLE
            root.findViewById<AppCompatButton>(ViewIds.btnSecond).text = secondButtonText
            root.findViewById<AppCompatButton>(ViewIds.btnSecond).setOnClickListener(this)
        }

        // The ok button keeps its layout text unless a first button text was given, but always
        // gets the click listener.
        if (!firstButtonText.isNullOrEmpty()) {
            root.findViewById<AppCompatButton>(ViewIds.btnOk).text = firstButtonText
        }
        root.findViewById<AppCompatButton>(ViewIds.btnOk).setOnClickListener(this)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item acts like the ok button.
        if (item.itemId == android.R.id.home) {
            listener?.onOkClicked(okTag)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Sets the message as the accessible title on every resume.
        DialogHelper.setAccessibleTitle(activity, message)
    }

    /**
     * Stays an empty string until onCreate has read the arguments.
     */
    fun getOkTag() = okTag

}
