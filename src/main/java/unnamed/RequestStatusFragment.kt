/*
 * newInstance stores the tag, error code, texts and image id in the arguments, and onCreateView
 * shows them. The host activity must implement RequestStatusListener. A tap on the button reports
 * the stored tag and error code back to the host, which decides what happens next.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import biz.zetesis.busfinderdroid.R

/**
 * The state of a request the server asked for (pending, or a new one to fill in): an image, a
 * title, the server's message and one button whose tag and error code go back to the host.
 */
class RequestStatusFragment : BaseFragment() {

    interface RequestStatusListener {
        fun onRequestStatusAction(tag: String, errorCode: String)
    }

    private var listener: RequestStatusListener? = null

    override fun getScreenName(): String = "stato richiesta"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener makes attaching fail with a RuntimeException
        // instead of failing later on a tap.
        listener = context as? RequestStatusListener
            ?: throw RuntimeException("$context must implement RequestStatusListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = requireArguments()
        val v = inflater.inflate(R.layout.fragment_request_status, container, false)
        // A missing image key reads as 0.
        v.findViewById<ImageView>(R.id.iv_status).setImageResource(args.getInt(KEY_IMAGE))
        v.findViewById<TextView>(R.id.tv_status_title).text = args.getString(KEY_TITLE)
        v.findViewById<TextView>(R.id.tv_status_message).text = args.getString(KEY_MESSAGE)
        v.findViewById<Button>(R.id.btn_status_action).apply {
            text = args.getString(KEY_BUTTON)
            // Tag and error code are read when the button is tapped. Both must have been set by
            // newInstance, or the non-null assertions throw.
            setOnClickListener { listener?.onRequestStatusAction(args.getString(KEY_TAG)!!, args.getString(KEY_ERROR_CODE)!!) }
        }
        return v
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so that a tap afterwards reaches no host.
        listener = null
    }

    companion object {
        private const val KEY_TAG = "key_tag"
        private const val KEY_ERROR_CODE = "key_error_code"
        private const val KEY_MESSAGE = "key_message"
        private const val KEY_TITLE = "key_title"
        private const val KEY_IMAGE = "key_image"
        private const val KEY_BUTTON = "key_button"

        fun newInstance(tag: String, errorCode: String, message: String, title: String, imageId: Int, buttonText: String) =
            RequestStatusFragment().setArgumentsOnce(Bundle().apply {
                putString(KEY_TAG, tag)
                putString(KEY_ERROR_CODE, errorCode)
                putString(KEY_MESSAGE, message)
                putString(KEY_TITLE, title)
                putInt(KEY_IMAGE, imageId)
                putString(KEY_BUTTON, buttonText)
            })
    }
}
