/*
 * Marks each view's tag with the address it should show, so a download that arrives late for an
 * old address is dropped.
 */
package util

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.selrito.androidtv.utility.ImageUtility
import java.net.URL

/** Loads a server's image into an ImageView; a view bound to another address meanwhile keeps its own. */
object ImageLoader {
    @JvmOverloads
    fun loadImage(view: ImageView?, url: String?, placeholder: Int = 0) {
        if (view == null) return
        // The tag is set before the load starts, and the callback compares it; a view that has
        // since been tagged with address B ignores the bitmap for A.
        view.tag = url
        if (placeholder != 0) view.setImageResource(placeholder) else view.setImageDrawable(null)
        // With a null or blank address, the view keeps only the placeholder or stays empty.
        if (url.isNullOrBlank()) return
        ImageUtility.onLoadImage(URL(url)) { bitmap, _ ->
            if (bitmap != null && view.tag == url) view.setImageBitmap(bitmap)
        }
    }

    fun loadResource(view: ImageView?, @DrawableRes resource: Int) {
        // Clearing the tag makes any download still running for this view discard its result.
        view?.tag = null
        view?.setImageResource(resource)
    }

    fun clear(view: ImageView?) {
        view?.tag = null
        view?.setImageDrawable(null)
    }
}
