package com.lannotor.waves

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.MainActivity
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
}
