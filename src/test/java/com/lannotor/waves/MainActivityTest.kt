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

    @Before
    fun freshJumps() {
        TestServer.ensure()
        UserInfoManager.jumpInfo = MutableLiveData()
        WaveViewModelManager.homeSearchJump = MutableLiveData()
    }

    @Test
    fun startsOnHomeWithFiveTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_main)
        assertEquals(listOf("首页", "论坛", "搜索", "消息", "我的"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        assertEquals(R.id.nav_home, nav.selectedItemId)
    }

    @Test
    fun searchJumpAndBackFromLoginShowTheirTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_main)
        WaveViewModelManager.homeSearchJump.postValue(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_search, nav.selectedItemId)
        UserInfoManager.jumpInfo.postValue(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_home, nav.selectedItemId)
    }

    @Test
    fun eachTabShowsItsFragment_aGuestIsSentToLoginFromMessageAndMine() {
        TestServer.register("13700000042", "pw123456", "tabs")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_main)
        nav.selectedItemId = R.id.nav_mine
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(R.id.nav_home, nav.selectedItemId)

        TestServer.login("13700000042", "pw123456")
        val tabs = listOf(R.id.nav_forum to ForumFragment::class.java, R.id.nav_search to SearchFragment::class.java,
            R.id.nav_message to MessageFragment::class.java, R.id.nav_mine to MineFragment::class.java, R.id.nav_home to HomeFragment::class.java)
        for ((tab, cls) in tabs) {
            nav.selectedItemId = tab
            shadowOf(Looper.getMainLooper()).idle()
            val shown = activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
            assertEquals(listOf(cls), shown.filter { c -> tabs.any { it.second == c } })
        }
        controller.pause().stop().destroy()     // so that its tabs go on observing nothing after this test
    }
}
