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
        supportFragmentManager.beginTransaction().add(R.id.page_container, fragment).commitNow()
    }

    companion object {
        private const val FRAGMENT = "fragment"

        fun open(context: Context, fragment: Class<out Fragment>) {
            context.startActivity(Intent(context, PageActivity::class.java).putExtra(FRAGMENT, fragment.name))
        }
    }
}
