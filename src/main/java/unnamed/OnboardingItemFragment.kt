/*
 * Shows one onboarding page: a title string and an image, both passed in as resource ids.
 * newInstance packs the two ids into the arguments Bundle. onCreate reads them back and throws if
 * either is absent. onCreateView then binds them into the inflated layout, so the ids must be set
 * before the view is created.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R

class OnboardingItemFragment : Fragment() {
    companion object {
        val TAG: String = OnboardingItemFragment::class.java.simpleName

        /**
         * @param titleResId String resource to display as the title
         * @param imageResId Drawable resource to display as the image
         * @return Instance of [OnboardingItemFragment]
         */
        fun newInstance(titleResId: Int, imageResId: Int): Fragment {
            val arguments = Bundle()
            // These keys must match the ones onCreate checks; if a key differs, onCreate throws.
            arguments.putInt("key_title", titleResId)
            arguments.putInt("key_image_id", imageResId)

            val fragment = OnboardingItemFragment()
            fragment.arguments = arguments

            return fragment
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    private var titleResId: Int? = null
    private var imageResId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both keys are required. Null arguments or a missing key throw here, so a fragment built
        // without newInstance's arguments fails at creation rather than later in onCreateView.
        arguments?.let { bundle ->
            if (bundle.containsKey("key_title") && bundle.containsKey("key_image_id")) {
                titleResId = bundle.getInt("key_title")
                imageResId = bundle.getInt("key_image_id")
            } else {
                throw RuntimeException("Missing parameters")
            }
        } ?: throw RuntimeException("Missing parameters")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_onboarding_item, container, false).apply {
            findViewById<AppCompatTextView>(ViewIds.onboardingTitle).apply {
                // The !! relies on onCreate having set both ids, which it either does or throws
                // before this point.
                setText(titleResId!!)
            }
            findViewById<AppCompatImageView>(ViewIds.onboardingImage).apply {
                setImageResource(imageResId!!)
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the cached view references once the view hierarchy is gone.
        clearViewCache()
    }

    fun clearViewCache() = viewCache.clear()
}
