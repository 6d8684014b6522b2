/*
 * A TextView with a nullable ItemClickListener field and one helper that shows or hides the left
 * icon.
 */
package com.selrito.androidtv.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.syvivel.sports.R
import listener.ItemClickListener

/** A button of the person page's login card; the left one carries a person icon. */
class LoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    var presenterListener: ItemClickListener? = null

    fun setShowLeft(show: Boolean) {
        // A 0 clears that side, so false leaves the text with no compound icon at all.
        setCompoundDrawablesWithIntrinsicBounds(if (show) R.drawable.ic_login_person else 0, 0, 0, 0)
    }
}
