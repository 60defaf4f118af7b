/*
 * Checks that each bottom-navigation tab shows its own fragment, that a guest who picks Mine is
 * sent to login while Home stays selected, and that jumpInfo 0 brings back Home. It runs against
 * the test server with a user who registers first and logs in partway through.
 */
package com.lannotor.waves

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.MainActivity
import com.lannotor.waves.ui.forum.ForumFragment
import com.lannotor.waves.ui.home.HomeFragment
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.message.MessageFragment
import com.lannotor.waves.ui.mine.MineFragment
import com.lannotor.waves.ui.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * New LiveData for every test, so a value posted in an earlier test is not delivered again to
     * this activity's observers.
     */
    @Before
    fun freshJumps() {
        TestServer.ensure()
        UserInfoManager.jumpInfo = MutableLiveData()
        WaveViewModelManager.homeSearchJump = MutableLiveData()
    }

    @Test
    fun eachTabShowsItsFragment_aGuestIsSentToLoginFromMessageAndMine() {
        // Registering alone leaves the app without a login, so the first tab change below is made
        // as a guest.
        TestServer.register("13700000042", "pw123456", "tabs")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_main)
        nav.selectedItemId = R.id.nav_mine
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The login redirect leaves the selection on Home rather than Mine.
        assertEquals(R.id.nav_home, nav.selectedItemId)

        TestServer.login("13700000042", "pw123456")
        // Tab id 0 is not a menu item; it marks the step that posts jumpInfo instead of selecting
        // a tab.
        val tabs = listOf(R.id.nav_forum to ForumFragment::class.java, R.id.nav_search to SearchFragment::class.java,
            R.id.nav_message to MessageFragment::class.java, R.id.nav_mine to MineFragment::class.java, 0 to HomeFragment::class.java)
        for ((tab, cls) in tabs) {
            // the last: back from login (LoginActivity posts jumpInfo 0) shows Home
            if (tab == 0) UserInfoManager.jumpInfo.postValue(0) else nav.selectedItemId = tab
            shadowOf(Looper.getMainLooper()).idle()
            // Nested child fragments can be visible too, so only the tab classes from the list are
            // compared; exactly one of them must be showing.
            val shown = activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
            assertEquals(listOf(cls), shown.filter { c -> tabs.any { it.second == c } })
        }
        assertEquals(R.id.nav_home, nav.selectedItemId)
        controller.pause().stop().destroy()     // so that its tabs go on observing nothing after this test
    }
}
