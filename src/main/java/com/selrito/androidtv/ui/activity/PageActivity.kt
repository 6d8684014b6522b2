/*
 * Opens one fragment full screen from its class name, with the caller's extras as its arguments.
 * open packs the class name, the title and the arguments into the intent. initView creates the
 * fragment by reflection on first creation and adds it with commitNow. onStart hands the title to
 * a BaseFragment page that is not already showing one.
 */
package com.selrito.androidtv.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selrito.androidtv.ui.fragment.BaseFragment
import com.syvivel.sports.R

/** Hosts one page fragment of the new family (personal info ...), named by its class. */
class PageActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_page

    override fun initView(savedInstanceState: Bundle?) {
        // After a recreation the fragment manager brings the fragment back itself; adding another
        // here would stack a second copy.
        if (savedInstanceState != null) return
        // The class needs a public no-argument constructor, and a missing FRAGMENT extra throws
        // here.
        val fragment = Class.forName(intent.getStringExtra(FRAGMENT)!!).newInstance() as Fragment
        // All extras become the arguments, the FRAGMENT and TITLE keys included.
        fragment.arguments = intent.extras
        // commitNow adds the fragment at once, so findFragmentById in onStart finds it.
        supportFragmentManager.beginTransaction().add(R.id.page_container, fragment).commitNow()
    }

    override fun onStart() {
        super.onStart()
        // the page shows the title it was opened with unless it shows its own
        val page = supportFragmentManager.findFragmentById(R.id.page_container) as? BaseFragment ?: return
        val title = intent.getStringExtra(TITLE)
        // For example, CardListFragment shows its own title in initView, so base_title is already
        // visible and the intent's title is skipped.
        if (title != null && page.view?.findViewById<TextView>(R.id.base_title)?.visibility != View.VISIBLE) page.showTitle(title)
    }

    companion object {
        private const val FRAGMENT = "fragment"
        private const val TITLE = "title"

        /** The page's arguments go to the fragment; the title shows unless the page shows its own. */
        @JvmOverloads
        fun open(context: Context, fragment: Class<out Fragment>, args: Bundle? = null, title: String? = null, flags: Int = 0) {
            val intent = Intent(context, PageActivity::class.java)
            args?.let { intent.putExtras(it) }
            // flags lets a caller add, for example, FLAG_ACTIVITY_NEW_TASK when the context is not
            // an activity.
            context.startActivity(intent.putExtra(FRAGMENT, fragment.name).putExtra(TITLE, title).addFlags(flags))
        }
    }
}
