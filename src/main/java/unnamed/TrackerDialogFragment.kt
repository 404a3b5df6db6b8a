/*
 * Shows a dialog built from a string map whose "content" entry holds JSON with a title, an HTML
 * description, an icon URL and up to two actions. The companion create serializes the map into the
 * fragment arguments, and onCreate parses it back into data. onViewCreated then fills the views
 * and turns each action into a closure via createAction. Those closures are kept in
 * onPrimaryAction and onSecondaryAction until onClick runs them. Actions that need the host reach
 * it through the OnActionListener that onAttach requires the attached context to implement.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import biz.zetesis.busfinderdroid.R
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

class TrackerDialogFragment : DialogFragment(),
    View.OnClickListener {

    /**
     * Set only in onCreate; onViewCreated reads it and relies on onCreate running first in the
     * fragment lifecycle.
     */
    private lateinit var data: Map<String, String>
    /**
     * Each stays null unless the matching entry exists in the actions array, so a click on that
     * button then does nothing.
     */
    private var onPrimaryAction: (() -> Unit)? = null
    private var onSecondaryAction: (() -> Unit)? = null
    private var listener: OnActionListener? = null

    /**
     * Maps an action_type string to a closure that runs later on click. An unknown type, or the
     * empty string used when action_type is absent, yields a closure that does nothing.
     * open_tracker, open_screen, dismiss, and open_browser without a url close the dialog.
     */
    fun createAction(actionType: String, args: JsonObject?): () -> Unit {
        return when(actionType) {
            "open_tracker" -> {
                {
                    listener?.onTrackerRequested()
                    dismiss()
                }
            }
            "open_screen" -> {
                {
                    args?.let {
                        // Without a screen_id the listener is not called, but the dialog still
                        // dismisses below.
                        if (it.has("screen_id")) {
                            val screenId = it.get("screen_id").asString
                            listener?.onScreenRequested(screenId)
                        }
                    }
                    dismiss()
                }
            }
            "open_browser" -> {
                {
                    if (args != null && args.has("url")) {
                        val url = args.get("url").asString
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // URL. The toast needs a context and is skipped if the fragment is
                        // detached. The dialog stays open in either case.
                        try {
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(i)
                        } catch (e: ActivityNotFoundException) {
                            context?.let {
                                Toast.makeText(
                                    it,
                                    R.string.couldnt_find_app_to_handle_request,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } else {
                        dismiss()
                    }
                }
            }
            "dismiss" -> {
                {
                    dismiss()
                }
            }
            else -> {
                {

                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time, so later actions always have a host to call.
        if (context !is OnActionListener) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        } else {
            listener = context
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_close -> {
                dismiss()
            }
            R.id.btn_1 -> {
                onPrimaryAction?.invoke()
            }
            R.id.btn_2 -> {
                onSecondaryAction?.invoke()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.TeseoDialogTheme)

        // The arguments must come from create; without the key the fragment throws rather than
        // leaving data uninitialized.
        if (arguments?.containsKey("key.map") == true) {
            val asString = requireArguments().getString("key.map")!!
            // An anonymous TypeToken subclass keeps the generic Map<String, String> type, so the
            // JSON is read back as a string map.
            val mapType = object : TypeToken<Map<String, String>>() {

            }.type
            val map: Map<String, String> = JsonUtils.fromJson(asString, mapType)
            data = map
        } else {
            throw RuntimeException("Missing parameter!!")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_tracker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (data.containsKey("content")) {
            // parseString and asJsonObject throw if content is not a JSON object, so malformed
            // content fails here.
            val asJsonObject: JsonObject = JsonParser.parseString(data["content"]).asJsonObject

            requireView().findViewById<AppCompatTextView>(ViewIds.title).setText(
                asJsonObject.get("title")?.asString)

            val desc: String = asJsonObject.get("description")?.asString ?: ""
            // Devices before N lack the flags overload, so the deprecated one-argument fromHtml is
            // used there; a missing description renders as empty text.
            requireView().findViewById<AppCompatTextView>(ViewIds.description).setText(
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(desc)
                } else {
                    Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY)
                }
            )

            // An absent or empty icon string skips loading and leaves the image view as inflated.
            asJsonObject.get("icon")?.asString?.let {
                if (it.isNotEmpty()) {
                    Glide.with(view).load(it).into(requireView().findViewById<AppCompatImageView>(ViewIds.icon))
                }
            }

            // Only the first two entries are used. For example, with three actions the third is
            // ignored, and with one the second button is neither shown nor given an action.
            asJsonObject.get("actions")?.asJsonArray?.let {
                if (it.size() > 0) {
                    val primaryAction = it[0].asJsonObject
                    requireView().findViewById<AppCompatButton>(ViewIds.firstButton).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatButton>(ViewIds.firstButton).text = primaryAction.get("text")?.asString
                    onPrimaryAction = createAction(
                        primaryAction.get("action_type")?.asString ?: "",
                        primaryAction.get("args")?.asJsonObject
                    )
                    if (it.size() > 1) {
                        val secondaryAction = it[1].asJsonObject
                        requireView().findViewById<AppCompatButton>(ViewIds.secondButton).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatButton>(ViewIds.secondButton).text = secondaryAction.get("text")?.asString
                        onSecondaryAction = createAction(
                            secondaryAction.get("action_type")?.asString ?: "",
                            secondaryAction.get("args")?.asJsonObject
                        )
                    }
                }
            }
        }

        // Listeners are attached even when content is absent, so the close button responds in
        // every case.
        requireView().findViewById<AppCompatImageButton>(ViewIds.closeButton).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(ViewIds.firstButton).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(ViewIds.secondButton).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Stores the map as JSON in the arguments, so it survives fragment recreation and is
         * parsed again in onCreate.
         */
        fun create(data: Map<String, String>): DialogFragment {
            val fragment = TrackerDialogFragment()
            val args = Bundle()
            args.putString("key.map", JsonUtils.toJson(data))
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Implemented by the hosting context; open_tracker and open_screen actions call it before
     * dismissing.
     */
    interface OnActionListener {
        fun onTrackerRequested()
        fun onScreenRequested(screenId: String)
    }
}
