/*
 * Shows a short toast from a string resource id, using the given context.
 */
package tools

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Short messages over the screen. */
object ToastUtil {
    fun show(context: Context, @StringRes text: Int) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
