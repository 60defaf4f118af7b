/*
 * Opens every activity the merged manifest names and adds each listed fragment to a host activity,
 * checking only that each one produces a view. Setup registers and logs in a fresh user on the
 * test server first, and each screen is torn down before the next one is opened.
 */
package com.lannotor.waves

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lannotor.waves.ui.forum.*
import com.lannotor.waves.ui.home.*
import com.lannotor.waves.ui.login.*
import com.lannotor.waves.ui.message.*
import com.lannotor.waves.ui.mine.MineFragment
import com.lannotor.waves.ui.mine.follow.*
import com.lannotor.waves.ui.personcenter.*
import com.lannotor.waves.ui.search.*
import com.lannotor.waves.wxapi.WXEntryActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every screen of the app inflates its layout: each activity the manifest names, each fragment class. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /** A signed-in user: Message, Mine and the screens behind them are a user's own. */
    @Before
    fun signIn() {
        TestServer.ensure()
        // Gives a new number each run, e.g. 10,000,000 + 123,456 yields "13710123456". Since the
        // remainder is below 89,999,999, the number is always "137" followed by eight digits.
        val phone = "137" + (10_000_000 + System.nanoTime() % 89_999_999)
        TestServer.register(phone, "pw123456", "screens")
        TestServer.login(phone, "pw123456")
    }

    @Test
    fun everyActivityOpens() {
        val app = RuntimeEnvironment.getApplication()
        // Lists activities from the manifest, so a newly declared screen joins this test without
        // editing it.
        val names = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!.map { it.name }
        // Keeps the loop from passing with too few screens found; the failure message prints the
        // names that were found.
        assertTrue(names.toString(), names.size >= 32)
        for (name in names) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name) as Class<out Activity>
            // The same intent goes to every screen, with ids given as strings and a local URL, so
            // a screen that reads one of these extras finds a value.
            val intent = Intent(app, cls).putExtra("id", "1").putExtra("to_user_id", "1").putExtra("nick_name", "n")
                .putExtra("url", "http://127.0.0.1:18080/").putExtra("title", "t")
                .putExtra("postId", "1").putExtra("discussId", "1").putExtra("school_id", "1").putExtra("city_id", "101")
            // setup() takes the activity through create, start and resume, so the layout is
            // inflated before the check.
            val c = Robolectric.buildActivity(cls, intent).setup()
            val content = c.get().findViewById<ViewGroup>(android.R.id.content)
            assertTrue(name, content.childCount > 0 || c.get() is WXEntryActivity)   // WeChat's callback shows nothing
            c.pause().stop().destroy()     // so that no screen of this test goes on observing the app's objects
        }
    }

    @Test
    fun everyFragmentInflates() {
        val fragments = listOf(
            HomeFragment(), HomeHotPostFragment(), HomeHotVideoFragment(), ForumFragment(), ForumForumFragment(),
            ForumSchoolFragment(), ForumTiaosaoFragment(), HoleAroundFragment(), HoleBoilingFragment(), SearchFragment(),
            SearchFragment_(), MessageFragment(), MessageMessageFragment(), MessageNoticeFragment(), MineFragment(),
            FollowFollowFragment(), FollowFunFragment(), FollowTuijianFragment(), OtherPersonTieFragment(1, "1"),
            OtherPersonalLunFragment(1, "1"), LoginFragment(), LoginBySmsFragment(), RegisterFragment(),
            RegisterSureFragment(), ForgetPassWordFragment(), ResetPassWordFragment()
        )
        for (f: Fragment in fragments) {
            // The two Hole fragments are hosted in TreeHoleActivity; every other fragment goes in
            // a plain FragmentActivity.
            val host = Robolectric.buildActivity(if (f is HoleAroundFragment || f is HoleBoilingFragment) TreeHoleActivity::class.java else FragmentActivity::class.java).setup()
            // commitNow runs the transaction at once, so the fragment's view exists when the next
            // line checks it.
            host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
            assertTrue(f.javaClass.name, f.view != null)
            // Each host is torn down before the next fragment gets its own.
            host.pause().stop().destroy()
        }
    }
}
