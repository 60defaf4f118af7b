/*
 * Robolectric tests of the forum tab of MainActivity: the section tabs turning the pages, the city
 * found from a location fix or picked in a popup, a fix that arrives after the activity is
 * destroyed, and the tab order changed by drag. ShanghaiGeocoder is installed through @Config, so
 * every geocoding call answers 上海, 中国. locatable() prepares the shadowed LocationManager with a
 * fix and granted permissions. setUp gives each test a running server, empty app-wide LiveData, no
 * logged-in user and 上海 as the city, so a test does not depend on what the one before it left
 * behind.
 */
package com.lannotor.waves.forum

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.row
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.ui.MainActivity
import com.lannotor.waves.ui.forum.ForumFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lannotor.waves.ui.forum.ForumForumFragment
import com.lannotor.waves.ui.forum.SelectPotionRightAdapter
import com.lannotor.waves.utils.PopUtils
import com.youth.banner.Banner
import com.lannotor.waves.ui.forum.ForumSchoolFragment
import com.lannotor.waves.ui.forum.ForumTiaosaoFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.util.Locale
import com.lannotor.waves.waitFor
import com.lannotor.waves.settle

/** The phone's geocoder: every fix lies in 上海, 中国. */
@Implements(Geocoder::class)
class ShanghaiGeocoder {
    /**
     * Ignores the coordinates and maxResults and answers with one address, so any fix becomes 中国 /
     * 上海.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.CHINA).apply { countryName = "中国"; locality = "上海" })

    companion object {
        // Answers true, so a check of isPresent() treats geocoding as available.
        @JvmStatic @Implementation
        fun isPresent() = true
    }
}

/** The forum tab: its section tabs, the current city, the tab order. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShanghaiGeocoder::class])
class ForumBrowseTest {
    /**
     * The order matters: the server must run before anything loads, and resetShared and signOut
     * clear what earlier tests in this JVM set. The city is set last.
     */
    @Before
    fun setUp() {
        TestServer.ensure()
        resetShared()
        signOut()
        App.province = "中国"; App.city = "上海"; App.cityId = "102"
    }

    @Test
    fun sectionTabsSwitchThePages() {
        val f = openForum()
        // The first four section tabs must come in exactly this order; each data item is cast to
        // CategoryEntity.Category to read its name.
        assertEquals(listOf("学校社区", "跳骚市场", "留学生活", "学习交流"), f.topadapter.data.take(4).map { (it as CategoryEntity.Category).name })
        val tabs = f.requireView().findViewById<RecyclerView>(R.id.rc_top)
        val vp = f.requireView().findViewById<ViewPager2>(R.id.vp)
        // The ViewPager2 page index is expected to follow the tab row index, and f.fragments is
        // indexed the same way.
        tabs.row(2).performClick()
        assertEquals(2, vp.currentItem)
        val forum = f.fragments[2] as ForumForumFragment
        // The page counts as loaded once its view exists and a known post from the server's data
        // is in its adapter.
        waitFor { forum.view != null && forum.adapter.data.any { it.datas.name == "留学第一周的租房经验" } }
        // 兴趣爱好's five sub-categories make two banner pages: the banner opens on the first
        tabs.row(f.topadapter.data.indexOfFirst { (it as CategoryEntity.Category).name == "兴趣爱好" }).performClick()
        // The tab click is done once the page's category_id_1 has changed to "4", the value that
        // follows a click on 兴趣爱好.
        waitFor { forum.category_id_1 == "4" }
        // Item 1 of the banner's inner ViewPager2 is the position this test expects the banner to
        // open on.
        assertEquals(1, forum.requireView().findViewById<Banner<*, *>>(R.id.banner_forum).viewPager2.currentItem)
        tabs.row(1).performClick()
        assertEquals(1, vp.currentItem)
        val market = f.fragments[1] as ForumTiaosaoFragment
        waitFor { market.view != null && market.tiaoAdapter.data.any { it.name == "九成新高数教材" } }
        tabs.row(0).performClick()
        assertEquals(0, vp.currentItem)
        val schools = f.fragments[0] as ForumSchoolFragment
        // The school list must match this exact order, not just contain these names.
        waitFor { schools.schoolAdapter.data.map { it.name } == listOf("复旦大学", "上海交通大学", "同济大学") }
    }

    /** No place known yet, location allowed, and a GPS fix in 上海 to be found. */
    private fun locatable() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager).also { lm ->
        App.province = ""; App.city = ""; App.cityId = "1"   // another test may have left a city behind
        // Granting both permissions lets the fragment go on to locate without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The coordinates do not matter because ShanghaiGeocoder ignores them. The fix is stamped
        // with the current time.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2; longitude = 121.5; time = System.currentTimeMillis() })
    }

    @Test
    fun cityIsLocatedOrPickedInThePopup() {
        val lm = locatable()
        val f = openForum()
        // A zero-filled IntArray means every permission is granted, since PERMISSION_GRANTED is 0.
        // Sending the result twice requests locating twice before any fix arrives.
        repeat(2) { f.onRequestPermissionsResult(1, f.permissions, IntArray(f.permissions.size)) }     // two resumes before the fix
        val location = f.requireView().findViewById<TextView>(R.id.tv_location)
        // Both the label and App.cityId must change; "102" is the id setUp pairs with 上海.
        waitFor { location.text == "上海" && App.cityId == "102" }
        assertEquals("上海", App.nowcity)
        // After two requests and one fix, no location listener may be left registered.
        assertEquals(0, lm.locationUpdateListeners.size)       // no client is left locating

        location.performClick()
        val pop = PopUtils.popupWindow.contentView
        assertEquals("上海", pop.findViewById<TextView>(R.id.tv_current_city).text)
        val right = pop.findViewById<RecyclerView>(R.id.rl_right)
        waitFor { (right.adapter as SelectPotionRightAdapter).data.any { it.name == "北京" } }
        right.row((right.adapter as SelectPotionRightAdapter).data.indexOfFirst { it.name == "北京" }).performClick()
        // Picking 北京 in the popup sets both the label and the id "101".
        waitFor { location.text == "北京" && App.cityId == "101" }

        location.performClick()
        // Tapping the current-city line in the popup brings back the located 上海.
        PopUtils.popupWindow.contentView.findViewById<TextView>(R.id.tv_current_city).performClick()
        waitFor { location.text == "上海" && App.cityId == "102" }
    }

    @Test
    fun aFixThatComesOnceTheAppIsClosedIsDropped() {
        // The controller is built by hand instead of through openForum, so the test can drive the
        // activity through pause, stop and destroy.
        locatable()
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        c.get().findViewById<BottomNavigationView>(R.id.nav_main).selectedItemId = R.id.nav_forum
        val f = c.get().supportFragmentManager.fragments.filterIsInstance<ForumFragment>().single()
        // Locating is requested and the activity is destroyed before the looper runs the fix.
        f.onRequestPermissionsResult(1, f.permissions, IntArray(f.permissions.size))
        c.pause().stop().destroy()
        // Pending work runs here. App.province stays at the "" that locatable() set, which shows
        // the late fix was not applied.
        settle()
        assertEquals("", App.province)
    }

    @Test
    fun tabsReorderedByDragAreSaved() {
        // A logged-in user, so that the reordered tabs can be saved.
        signIn()
        val f = openForum()
        // Tapping R.id.fl opens the tab-edit popup; the looper then idles briefly so its list gets
        // laid out and has view holders.
        f.requireView().findViewById<FrameLayout>(R.id.fl).performClick()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val rc = f.popupWindow.contentView.findViewById<RecyclerView>(R.id.rc_edit_category)
        // Rows 2 and 3 are swapped. Their bounds are read before the drag starts.
        val from = rc.findViewHolderForAdapterPosition(2)!!.itemView
        val to = rc.findViewHolderForAdapterPosition(3)!!.itemView
        val t = SystemClock.uptimeMillis()
        // Every event shares the down time t and keeps y at the middle of the dragged row; only
        // the action and x change.
        val touch = { action: Int, x: Float -> rc.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, from.top + from.height / 2f, 0)) }
        touch(MotionEvent.ACTION_DOWN, from.left + from.width / 2f)
        // The press is held past the long-press timeout, so it counts as a long press before any
        // move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100L, TimeUnit.MILLISECONDS)
        // Ten steps, each (to.right - from.left)/10 long. For example, with from.left=0, width=100
        // and to.right=200, x goes 70, 90 … 250, ending past the target row's right edge.
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, from.left + from.width / 2f + (to.right - from.left) * i / 10f)
        touch(MotionEvent.ACTION_UP, to.left + to.width / 2f)
        // One second of main-looper time lets the drop and its callbacks finish before the order
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val names = { f.topadapter.data.map { (it as CategoryEntity.Category).name } }
        // 学习交流 and 留学生活 have traded places compared with the order in sectionTabsSwitchThePages.
        assertEquals(listOf("学校社区", "跳骚市场", "学习交流", "留学生活"), names().take(4))
        // Pending work runs before the popup closes, so that saving the new order is finished.
        settle()
        f.popupWindow.dismiss()
        // A newly built activity loads the tabs again, and its whole list must match the dragged
        // order.
        assertEquals(names(), openForum().topadapter.data.map { (it as CategoryEntity.Category).name })
    }
}
