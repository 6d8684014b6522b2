/*
 * Runs a program search screen driven by an on-screen key grid: key presses, clear and delete
 * change the query through applyQuery, which either resets the screen for a blank query or asks
 * for the first result page. Results fill a four-column grid, and reaching its end asks for the
 * next page while hasMore holds. Each request runs in the lifecycle coroutine scope and keeps the
 * queryId it started with. It applies its rows or rolls back the page number only while that id is
 * still current. The input text view is where requests read the query, so it must be set before a
 * request starts.
 */
package com.selrito.androidtv.ui.activity

import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrito.androidtv.mvp.adapter.SearchKeyAdapter
import com.selrito.androidtv.mvp.adapter.SearchProgramAdapter
import com.selrito.androidtv.mvp.data.SearchProgramData
import com.selrito.androidtv.utils.colorOf
import com.selrito.androidtv.utils.enableFocus
import com.selrito.androidtv.utils.gone
import com.selrito.androidtv.utils.visible
import com.syvivel.sports.R
import helper.EventTracker
import helper.Navigator
import kotlinx.coroutines.launch
import manager.Analysis
import repository.SearchRepository
import tools.ToastUtil

class SearchProgramActivity : BaseActivity() {
    private val tag = "SearchProgramActivity"
    /**
     * Rows asked for per request; searchFirstPage also uses it to judge whether the first page
     * came back full.
     */
    private val pageSize = 20
    /**
     * Read by the scroll-end listener; set back to true on each first page and set to false after
     * an empty page or a partial first page.
     */
    private var hasMore = true
    /**
     * One-based page number sent with each request; loadMore raises it before asking, and a failed
     * or rejected answer lowers it again when above 1.
     */
    private var page = 1
    // Bumped by each new query: the answers to an earlier one still running are dropped.
    private var queryId = 0

    override fun getLayoutId(): Int = R.layout.activity_search_program

    override fun onResume() {
        super.onResume()
        // Paired with stageLeave in onStop under the same page name.
        Analysis.stageEnter(tag+"::节目搜索")
    }

    override fun onStop() {
        super.onStop()
        Analysis.stageLeave(tag+"::节目搜索")
    }

    lateinit var keyRV: RecyclerView
    lateinit var btnClose: TextView

    lateinit var clearGroup: LinearLayoutCompat
    lateinit var clearImg: ImageView
    lateinit var clearTv: TextView

    lateinit var deleteGroup: LinearLayoutCompat
    lateinit var deleteImg: ImageView
    lateinit var deleteTv: TextView

    lateinit var inputTv: TextView

    lateinit var emptyGroup: LinearLayoutCompat
    lateinit var resultRV: RecyclerView

    lateinit var hintImg: ImageView
    lateinit var labelTv: TextView


    override fun initView(savedInstanceState: Bundle?) {
        keyRV = findViewById(R.id.search_key_rv)
        btnClose = findViewById(R.id.search_close)

        clearGroup = findViewById(R.id.search_clear_group)
        clearImg = findViewById(R.id.search_clear_img)
        clearTv = findViewById(R.id.search_clear_tv)

        deleteGroup = findViewById(R.id.search_delete_group)
        deleteImg = findViewById(R.id.search_delete_img)
        deleteTv = findViewById(R.id.search_delete_tv)

        inputTv = findViewById(R.id.search_input_tv)

        emptyGroup = findViewById(R.id.search_empty_group)
        resultRV = findViewById(R.id.search_result_rv)

        hintImg = findViewById(R.id.search_hint_img)
        labelTv = findViewById(R.id.search_label_tv)
        // Starts in the blank-query state: hint image shown, label hidden.
        hintImg.visible()
        labelTv.gone()

        // A focused close button gets black text and an unfocused one white, matching the clear
        // and delete groups below.
        btnClose.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                btnClose.setTextColor(colorOf(R.color.black))
            } else {
                btnClose.setTextColor(colorOf(R.color.white))
            }
        }
        btnClose.setOnClickListener {
            finish()
        }
        btnClose.enableFocus()

        keyAdapter = SearchKeyAdapter()
        keyAdapter.setOnKeyInputListener {
            // Each key appends to the current text and restarts the search at page 1, so pressing
            // "a" then "b" searches "a", then "ab".
            applyQuery(inputTv.text.toString() + it)
        }
        keyRV.layoutManager = GridLayoutManager(this, 6)
        keyRV.addItemDecoration(SearchKeyAdapter.ItemDecoration())
        keyRV.adapter = keyAdapter


        resultAdapter = SearchProgramAdapter()
        resultAdapter.setOnProgramClickListener {
            Navigator.openProgram(this, null, it.id)
        }
        resultAdapter.setOnScrollEndListener {
            // Without this check, every scroll to the end after the last page would send another
            // request.
            if (hasMore) loadMore()
        }
        resultRV.layoutManager = GridLayoutManager(this, 4)
        resultRV.addItemDecoration(SearchProgramAdapter.ItemDecoration())
        resultRV.adapter = resultAdapter


        clearGroup.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearImg.setImageResource(R.drawable.ic_clr_s)
                clearTv.setTextColor(colorOf(R.color.black))
            } else {
                clearImg.setImageResource(R.drawable.ic_clr_n)
                clearTv.setTextColor(colorOf(R.color.white))
            }
        }
        clearGroup.setOnClickListener {
            // An empty query takes the blank branch of applyQuery, so no request is sent.
            applyQuery("")
        }
        clearGroup.enableFocus()

        deleteGroup.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                deleteImg.setImageResource(R.drawable.ic_del_s)
                deleteTv.setTextColor(colorOf(R.color.black))
            } else {
                deleteImg.setImageResource(R.drawable.ic_del_n)
                deleteTv.setTextColor(colorOf(R.color.white))
            }
        }
        deleteGroup.setOnClickListener {
            inputTv.text.toString().let { word ->
                if (!word.isNullOrBlank()) {
                    // Drops the last character: "abc" becomes "ab" and is searched again, while
                    // "a" becomes "" and resets the screen.
                    applyQuery(word.substring(0, word.length - 1))
                }
            }
        }
        deleteGroup.enableFocus()
    }


    private lateinit var keyAdapter: SearchKeyAdapter
    private lateinit var resultAdapter: SearchProgramAdapter

    private fun loadMore() {
        // Raised before the request because requestSearch reads page when its coroutine runs.
        page++
        requestSearch {
            val list = it.list.row
            if (list.isNullOrEmpty()) {
                // An empty later page stops further loads but keeps the rows already shown.
                hasMore = false
                ToastUtil.show(this@SearchProgramActivity, R.string.no_more_data)
            } else {
                resultAdapter.append(list)
            }
        }
    }

    private fun searchFirstPage() {
        hasMore = true
        page = 1
        requestSearch {
            val list = it.list.row
            // For the hasMore rule below: 20 rows give true, 7 give false, and 25 or 40 give true.
            if (list.isNullOrEmpty()) {
                hasMore = false
                emptyGroup.visible()
                resultAdapter.clear()
            } else {
                // A partial page means there are no further results
                hasMore =
                    if (list.size > pageSize) true else if (list.size % pageSize != 0) false else true
                emptyGroup.gone()
                // Reports the first page's row count as text, only when that page has rows.
                EventTracker.trackEvent(this, "Search", list.size.toString())
                resultAdapter.setData(list)
            }
        }
    }

    /**
     * Shows loading and reads the query text and page inside the coroutine; the coroutine ends
     * with the activity's lifecycle.
     */
    private fun requestSearch(callback: (SearchProgramData) -> Unit) {
        showLoading()
        // Captured before launch so the coroutine can tell whether applyQuery ran while it waited.
        val asked = queryId
        lifecycleScope.launch {
            try {
                val res = SearchRepository.searchPrograms(inputTv.text.toString(), page, pageSize).await()
                // An answer to an earlier query is dropped; the current query hides the loading.
                if (asked != queryId) return@launch
                // The callback runs only when return_code is "0"; any other code hides loading,
                // leaves the list and flags as they were and takes back a next page's number.
                if (res.return_code == "0") callback.invoke(res) else if (page > 1) page--
                hideLoading()
            } catch (e: Exception) {
                // A failure for an earlier query is neither reported nor allowed to change page or
                // loading.
                if (asked != queryId) return@launch
                SearchRepository.reportError(e)
                // Takes back the page number loadMore raised, so the next scroll-end asks for the
                // same page again.
                if (page > 1) page--
                hideLoading()
            }
        }
    }

    /**
     * Writes the text first because requestSearch takes the query from inputTv, then bumps queryId
     * so any request still running is ignored.
     */
    private fun applyQuery(word: String) {
        inputTv.text = word
        queryId++
        // A blank query clears the results and the empty view without a request; the hint image
        // replaces the label.
        if (word.isBlank()) {
            hintImg.visible()
            labelTv.gone()
            emptyGroup.gone()
            // Needed because an ignored request in flight returns early and never hides the
            // loading itself.
            hideLoading()
            resultAdapter.clear()
        } else {
            hintImg.gone()
            labelTv.visible()
            searchFirstPage()
        }
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the view from rootView() consumes the touch, the normal activity dispatch is
        // skipped.
        if (rootView().onTouchEvent(ev)) return true
        return super.dispatchTouchEvent(ev)
    }

}
