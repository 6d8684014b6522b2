/*
 * Builds one fragment per tab entry that names a fragment class and shows them either through a
 * ViewPager2 or, on the devices chosen in initView, by hide/show transactions in a FrameLayout.
 * Tab clicks, RxBus TabEvents, the back key, switchTabByKey and horizontal flings all end in
 * selectTab or selectFragment. In pager mode currentFragment follows the page-change callback, and
 * in frame mode selectFragment sets it; back handling and fling stepping both read it.
 * setupGestureDetector must run before dispatchTouchEvent, since gestureDetector is lateinit.
 */
package com.selrito.androidtv.ui.activity

import rx.Subscription
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.selrito.androidtv.App
import com.selrito.androidtv.mvp.adapter.MainPagerAdapter
import com.selrito.androidtv.ui.fragment.BaseFragment
import com.selrito.androidtv.ui.fragment.ProgramListFragment
import com.selrito.androidtv.ui.widget.MainTabLayout
import com.selrito.androidtv.utils.visible
import com.syvivel.sports.R
import column.ColumnManager
import common.Constants
import common.Logger
import common.RxBus
import config.ConfigManager
import config.UserManager
import event.PointEvent
import event.TabEvent
import navigation.Navigator
import navigation.Router
import util.Launcher
import kotlin.math.abs

class MainActivity : BaseActivity() {

    private var tabLayout: MainTabLayout? = null


    /**
     * In frame mode this stays null until the first selectFragment call, so until then the back
     * key goes straight to the default handling.
     */
    private var currentFragment: Fragment? = null

    private var pointSubscription: Subscription? = null

    private var tabSubscription: Subscription? = null

    private lateinit var gestureDetector: GestureDetector

    /**
     * Set once in initView; true means the frame container with fragment transactions, false means
     * the ViewPager2.
     */
    var fragmentSwitchMode = false
        private set

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * The current fragment gets the back key first. If it does not consume it, tab type 1 either
     * takes the default back action or opens the configured exit-intercept route, and any other
     * tab returns to type 1 instead of leaving. Only the default branch can return something other
     * than true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (currentFragment is BaseFragment && keyCode == KeyEvent.KEYCODE_BACK) {
            val fragment = currentFragment as BaseFragment
            var handled = true
            if (!fragment.onBackPressed()) {
                if (tabLayout?.getCurrentType() == 1) {
                    val exitIntercept = ConfigManager.getInstance(this).getExitIntercept()
                    if (exitIntercept == null) {
                        handled = super.onKeyDown(keyCode, event)
                    } else {
                        Router.open(this, exitIntercept.item_content)
                    }
                } else {
                    selectTab(1)
                }
            }
            return handled
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Subscriptions are released when the activity is destroyed, finishing or re-created, so they
        // stay live across ordinary pauses.
        tabSubscription?.unsubscribe()
        pointSubscription?.unsubscribe()
    }

    override fun initView(savedInstanceState: Bundle?) {
        tabLayout = findViewById(R.id.am_mll_title)
        pagerContainer = findViewById(R.id.mainPagerContainer)
        frameContainer = findViewById(R.id.mainFrameContainer)

        // For example, a Xiaomi device on SDK 25 uses frame mode, while another brand on SDK 23
        // uses the pager.
        fragmentSwitchMode = if (Build.BRAND.lowercase().contains("xiaomi")) {
            Build.VERSION.SDK_INT < 26
        } else {
            Build.VERSION.SDK_INT <= 22
        }
        //初始化Fragment
        val fragmentNames = tabLayout?.getTabList()?.filter { !it.fragmentName.isBlank() }?.map { it.fragmentName }
        fragmentNames?.forEach {
            // Needs a public no-argument constructor on each named class; a name that does not
            // resolve, or a class that is not a BaseFragment, throws here and ends initView.
            val fragment = Class.forName(it).newInstance() as BaseFragment
            if (fragment is ProgramListFragment) {
                // The recommend column id fills both column arguments.
                val columnId = ColumnManager.getRecommendColumnId().toString()
                fragment.arguments = Bundle().apply {
                    putString("column_id", columnId)
                    putString("child_column_id", columnId)
                    putBoolean("is_recommend", true)
                }
            }
            // fragmentList keeps the order of the non-blank tab entries, which the pager, tab
            // matching and fling stepping all depend on.
            fragmentList.add(fragment)
        }
        //如果是旧系统
        if (fragmentSwitchMode) {
            frameContainer?.let {
                it.visible()
            }
        } else {
            pagerContainer?.let {
                it.visible()
            }
            pagerAdapter = MainPagerAdapter(this, fragmentList)
            // Seeds currentFragment with page 0 so back handling works before any page change.
            currentFragment = pagerAdapter?.getFragment(0)
            pagerContainer?.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentFragment = pagerAdapter?.getFragment(position)
                }
            })
            pagerContainer?.adapter = pagerAdapter
            // Swiping is off; pages change only through setCurrentItem in selectFragment.
            pagerContainer?.isUserInputEnabled = false
            // Keeping every page offscreen keeps all tab fragments alive while switching.
            pagerContainer?.offscreenPageLimit = pagerAdapter?.itemCount ?: 0
        }

        //点击Tab
        tabLayout?.setOnTabSelectedListener { item ->
            val fragment = fragmentList.find { it.javaClass.name == item.fragmentName }
            // The fragment is matched by class name against the tab's fragmentName; a tab with no
            // match does nothing.
            Logger.debug(TAG, "TabSelected -> ${item.fragmentName}")
            fragment?.let { selectFragment(it) }
        }
        if (!UserManager.getInstance(this).isPersonVisited()) {
            tabLayout?.setPersonPoint(true)
        }

        //更新Point
        pointSubscription = RxBus.getInstance().subscribe(PointEvent::class.java) {
            // Type 3 drives the person dot and type 4 the message dot; other types are ignored.
            when (it.type) {
                3 -> {
                    tabLayout?.setPersonPoint(it.show)
                }

                4 -> {
                    tabLayout?.setMessagePoint(it.show)
                }
            }
        }
        openFromIntent()
        tabLayout?.setMessagePoint(!ConfigManager.getInstance(this).isMessageRead())
        //TabLayout切换事件
        tabSubscription = RxBus.getInstance().subscribe(TabEvent::class.java) {
            // Passes the event type as a tab type, with jump left at true.
            selectTab(it.type)
        }

        Logger.info("displayMetrics widthPixels", App.getInstance().resources.displayMetrics.widthPixels.toString())
        Logger.info("displayMetrics heightPixels", App.getInstance().resources.displayMetrics.heightPixels.toString())

        setupGestureDetector()
    }

    private fun setupGestureDetector() {
        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                Logger.info(TAG, "onFling e1=$e1,e2=$e2,velocityX=$velocityX,velocityY=$velocityY")
                if (e1 == null || e2 == null) {
                    return super.onFling(e1, e2, velocityX, velocityY)
                }
                val x = e1.x
                val y = e1.y
                val x1 = e2.x
                val y1 = e2.y
                // moveX is start minus end. For example, a drag from x=500 to x=200 gives 300.
                val moveX = x - x1
                val moveY = y - y1

                Logger.info(TAG, "moveX=$moveX，moveY=$moveY")

                val absMoveX = abs(moveX)
                // Flings that are too short horizontally or too tall vertically are left to the
                // default listener.
                if (absMoveX < Constants.X_MOVE_SLOP || abs(moveY) > Constants.Y_MOVE_SLOP) {
                    return super.onFling(e1, e2, velocityX, velocityY)
                }
                // If currentFragment is not in the list, this is -1; a leftward fling then selects
                // fragment 0, and a rightward one does nothing.
                val currentIndex = fragmentList.indexOf(currentFragment)
                // Negative velocityX means a leftward fling, which moves to the next fragment. The
                // first and last fragments stop movement past the ends.
                if (velocityX < 0) {
                    if (currentIndex < fragmentList.size - 1) {
                        selectFragment(fragmentList[currentIndex + 1])
                        return true
                    }
                } else {
                    if (currentIndex > 0) {
                        selectFragment(fragmentList[currentIndex - 1])
                        return true
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Events the detector reports as consumed, such as a fling that switched fragments, are
        // not passed on to the views.
        if (gestureDetector.onTouchEvent(ev)) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }


    private fun openFromIntent() {
        val itemType = intent.getStringExtra("item_type")
        val itemContent = intent.getStringExtra("item_content")
        val itemExt = intent.getStringExtra("item_ext")
        Logger.print("intent_get main $itemType")
        Logger.print("intent_get main $itemContent")
        Logger.print("intent_get main $itemExt")
        // Navigates only for a non-blank item_type; content and ext may be null.
        if (itemType != null && !itemType.isBlank()) Navigator.navigate(this, itemType, itemContent, itemExt)
    }

    /**
     * TabLayout切换
     */
    fun switchTabByKey(keyCode: Int, jump: Boolean = true) {
        // keyCode 3 reselects the selected tab's type, 1 moves one tab left, and any other value
        // moves one right. With nothing selected, indexOfFirst gives -1, so keyCode 1 asks for -2
        // while others land on tab 0. Out-of-range gets and first on an empty match throw and are
        // only logged.
        Logger.debug(TAG, "TabByKeyCode -> $keyCode")
        try {
            val selectIdx = if (keyCode == 3) {
                tabLayout?.getTabList()?.first { it.isSelected }?.type
            } else {
                val selectIndex = tabLayout?.getTabList()?.indexOfFirst { it.isSelected } ?: return
                val newPos =
                    if (keyCode == 1) selectIndex - 1 else selectIndex + 1
                val tabItem = tabLayout?.getTabList()?.get(newPos)
                Logger.debug(TAG, "TabItem -> ${tabItem?.fragmentName}")
                tabItem?.type
            }
            selectIdx?.let {
                selectTab(it, jump)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Key Left Error")
        }
    }

    /**
     * 选择Tab
     */
    fun selectTab(index: Int, jump: Boolean = true) {
        // With jump false, the tab bar's current type is set but performTabSelected is not called.
        tabLayout?.setCurrentType(index)
        if (jump) tabLayout?.performTabSelected(true)
    }

    /** Goes to the page of a navigation entry: the page of that title, or the tab of that type. */
    fun navigateTo(target: Int, jump: Boolean = true) {
        // jump matters only for the tab branch.
        if (Launcher.isPage(target)) Launcher.openPage(this, title = target) else selectTab(target, jump)
    }

    /**
     * 更换Fragment
     */
    private fun selectFragment(fragment: Fragment) {
        // Frame mode hides the current fragment, then shows the target or adds it on first use.
        // commitAllowingStateLoss lets a switch after the state is saved go through instead of
        // throwing. Pager mode only moves the page; the page callback then updates
        // currentFragment, and an unknown fragment (index -1) is ignored.
        if (fragmentSwitchMode) {
            Logger.debug(TAG, "SwitchFragment -> ${fragment.javaClass.name}")
            val transaction = supportFragmentManager.beginTransaction()
            currentFragment?.let { transaction.hide(it) }
            if (fragment.isAdded) {
                transaction.show(fragment)
            } else {
                transaction.add(R.id.mainFrameContainer, fragment)
            }
            currentFragment = fragment
            transaction.commitAllowingStateLoss()
        } else {
            val index = fragmentList.indexOf(fragment)
            Logger.debug(TAG, "TabSelected -> $index")
            if (index >= 0) pagerContainer?.setCurrentItem(index)
        }
    }

    private var frameContainer: FrameLayout? = null
    private var pagerContainer: ViewPager2? = null
    private var pagerAdapter: MainPagerAdapter? = null
    /**
     * Filled once in initView and shared with MainPagerAdapter.
     */
    private val fragmentList = ArrayList<Fragment>()

    companion object {
        private const val TAG = "MainActivity"
    }
}
