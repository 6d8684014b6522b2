package helper

import android.view.View
import androidx.annotation.DrawableRes

/** Shared view helpers of the lists. */
object StringResolver {
    /** A focused view grows by the scale and takes the background; it returns to plain when it loses focus. */
    @JvmOverloads
    fun applyFocusStyle(view: View, hasFocus: Boolean, scale: Float = 1.1f, @DrawableRes background: Int = 0) {
        val size = if (hasFocus) scale else 1.0f
        view.animate().scaleX(size).scaleY(size).setDuration(150).start()
        if (background != 0) {
            if (hasFocus) view.setBackgroundResource(background) else view.background = null
        }
    }
}
