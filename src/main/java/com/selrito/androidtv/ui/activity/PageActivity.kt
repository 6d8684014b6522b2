package com.selrito.androidtv.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.syvivel.sports.R

/** Hosts one page fragment of the new family (personal info ...), named by its class. */
class PageActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_page

    override fun initView(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) return
        val fragment = Class.forName(intent.getStringExtra(FRAGMENT)!!).newInstance() as Fragment
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().add(R.id.page_container, fragment).commitNow()
    }

    companion object {
        private const val FRAGMENT = "fragment"

        /** The page's arguments go to the fragment. */
        @JvmOverloads
        fun open(context: Context, fragment: Class<out Fragment>, args: Bundle? = null) {
            val intent = Intent(context, PageActivity::class.java)
            args?.let { intent.putExtras(it) }
            context.startActivity(intent.putExtra(FRAGMENT, fragment.name))
        }
    }
}
