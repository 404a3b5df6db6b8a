/*
 * A row view that inflates a fixed layout into itself and offers setters for a left text, a right
 * text and a left image. The constructor calls initAttributes with a null AttributeSet.
 * initAttributes inflates and adds the layout and then applies any styled values it finds. Every
 * setter reaches its child through findCachedView, which keeps the results of findViewById in a
 * map keyed by id.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import biz.zetesis.busfinderdroid.R
import java.util.LinkedHashMap

class ReservationResumeItemView(context: Context) : FrameLayout(context) {

    lateinit var view: View
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()


    init {
        initAttributes(context, null)
    }

    fun initAttributes(context: Context, attrs: AttributeSet?) {
        // The layout is inflated without a parent, so its root layout params are not applied; it
        // is then added to this FrameLayout by hand.
        view = LayoutInflater.from(context).inflate(R.layout.layout_reservation_resume_item_view, null)
        // The inflated root takes whatever id this FrameLayout has at the moment of the call.
        view.id = this.id
        this.addView(view)
        val array = context.obtainStyledAttributes(attrs, R.styleable.ReservationResumeItemView, 0, 0)

        if(array.hasValue(R.styleable.ReservationResumeItemView_left_text)){
            setLeftText(array.getText(R.styleable.ReservationResumeItemView_left_text))
        }

        if(array.hasValue(R.styleable.ReservationResumeItemView_right_text)){
            setRightText(array.getText(R.styleable.ReservationResumeItemView_right_text))
        }

        // The image setter runs only for a non-null drawable, so a missing drawable leaves the
        // image at its layout default visibility.
        if(array.hasValue(R.styleable.ReservationResumeItemView_left_image)){
            val drawable = array.getDrawable(R.styleable.ReservationResumeItemView_left_image)
            if(drawable != null){
                setLeftImage(drawable)
            }
        }

        // The TypedArray is recycled after the last read; it must not be read after this.
        array.recycle()

    }

    /**
     * Both setLeftImage overloads make the image visible, and nothing in this class hides it
     * again.
     */
    fun setLeftImage(drawableId: Int) {
        val appCompatImageView = findCachedView(R.id.iv_left) as AppCompatImageView
        appCompatImageView.setImageResource(drawableId)
        appCompatImageView.visibility = VISIBLE

    }

    fun setLeftText(text: CharSequence?) {
        val appCompatTextView = (findCachedView(R.id.tv_left) as AppCompatTextView)
        appCompatTextView.text = text
        // Null or empty text hides the view with GONE so it takes no space. Any other text shows
        // it.
        if(text == null || text.isEmpty()){
            appCompatTextView.visibility = View.GONE
        }else{
            appCompatTextView.visibility = View.VISIBLE
        }
    }

    fun setRightText(text: CharSequence?) {
        val appCompatTextView = findCachedView(R.id.tv_right) as AppCompatTextView
        appCompatTextView.text = text
        if(text == null || text.isEmpty()){
            appCompatTextView.visibility = View.GONE
        }else{
            appCompatTextView.visibility = View.VISIBLE
        }
    }

    fun setLeftImage(drawable: Drawable) {
        val appCompatImageView = findCachedView(R.id.iv_left) as AppCompatImageView
        appCompatImageView.setImageDrawable(drawable)
        appCompatImageView.visibility = VISIBLE
    }


    /**
     * A found view is returned from the cache, or else looked up and cached only when non-null. An
     * id that is not in the layout is searched again on every call and returns null, and the casts
     * in the setters then throw.
     */
    fun findCachedView(id : Int) : View?{
        var view = viewCache.get(id)
        if(view == null){
            view = findViewById<View>(id)
            if(view != null){
                viewCache.put(id, view!!)
            }
        }

        return view
    }



}
