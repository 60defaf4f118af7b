/*
 * Robolectric tests of the Mine tab of MainActivity. mineTab() builds the activity, selects the
 * tab through the bottom navigation and returns its single MineFragment. Tests set up follows on
 * TestServer and wait until the profile, service and task data have loaded. They then check the
 * counts and that each tapped row, grid cell, banner page or header area starts the expected
 * screen with the expected extras, read back through started().
 */
package com.lannotor.waves.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.laidOut
import com.lannotor.waves.row
import org.robolectric.RobolectricTestRunner
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.ui.MainActivity
import com.lannotor.waves.ui.message.ChartActivity_
import com.lannotor.waves.ui.mine.MineFragment
import com.lannotor.waves.ui.mine.NewActiveActivity
import com.lannotor.waves.ui.mine.StudentCertificationActivity
import com.lannotor.waves.ui.mine.TaskCenterActivity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.mine.follow.FollowAndFunActivity
import com.lannotor.waves.ui.minesub.CurrentVisitActivity
import com.lannotor.waves.ui.minesub.MyCommentActivity
import com.lannotor.waves.ui.minesub.MyPublishActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.lannotor.waves.waitFor
import com.lannotor.waves.started

@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    @Before
    fun up() = TestServer.ensure()

    private fun mineTab(): MineFragment {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.findViewById<BottomNavigationView>(R.id.nav_main).selectedItemId = R.id.nav_mine
        // single() fails the test unless exactly one MineFragment exists after the tab switch.
        return a.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    private fun MineFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * Lays out the fragment first so rows exist for row() to return.
     */
    private fun MineFragment.list(id: Int) = laidOut(requireView()).findViewById<RecyclerView>(id)

    @Test
    fun showsProfileCountsBadgesAndOpensToolBannerAndService() {
        val me = newUser()
        val fan = newUser(false)
        TestServer.call("api/fans/concern", "concern_user_id" to "${me.id}", token = fan.token)
        // Me follows three new users and one fan follows me, so tv_follow must read 3 and tv_fun
        // 1.
        repeat(3) { val u = newUser(false); TestServer.call("api/fans/concern", "concern_user_id" to "${u.id}", token = me.token) }
        val f = mineTab()
        // Waits on all three conditions together, since each comes from a separate load.
        waitFor { f.text(R.id.tv_name) == me.nickname && f.serviceAdapter.data.size == 3 && f.taskAdapter.data.isNotEmpty() }
        assertEquals("3", f.text(R.id.tv_follow))
        assertEquals("1", f.text(R.id.tv_fun))
        assertEquals(listOf("广交朋友"), f.taskAdapter.data.map { it.name })

        f.list(R.id.rc_service).row(0).performClick()
        started().let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals("https://www.smallwaves.example/visa", it.getStringExtra("url"))
            assertEquals("签证指南", it.getStringExtra("title"))
        }
        // Cell 7 of the common grid starts a chat with user id 1.
        f.list(R.id.rc_common).row(7).performClick()
        started().let {
            assertEquals(ChartActivity_::class.java.name, it.component!!.className)
            assertEquals("1", it.getStringExtra("to_user_id"))
        }
        // the ad banner of the Mine page points at post 2
        waitFor { f.requireView().findViewById<Banner<*, *>>(R.id.banner).adapter != null }
        // Child 0 of the banner's ViewPager2 is the RecyclerView holding its pages. It is laid out
        // so page 0 exists to be clicked.
        val pages = laidOut(f.requireView()).findViewById<Banner<*, *>>(R.id.banner).viewPager2.getChildAt(0) as RecyclerView
        laidOut(pages).getChildAt(0).performClick()
        started().let {
            assertEquals(PostDetailActivity::class.java.name, it.component!!.className)
            assertEquals("2", it.getStringExtra("id"))
        }
    }

    @Test
    fun gridAndHeaderOpenTheirScreens() {
        newUser()
        val f = mineTab()
        val grid = f.list(R.id.rc_common)
        // Expected screens of grid cells 0 to 6 in order. Cells 0 and 2 both open
        // MyPublishActivity, and only cell 2 passes collect 1.
        val screens = listOf(MyPublishActivity::class.java, MyCommentActivity::class.java, MyPublishActivity::class.java, CurrentVisitActivity::class.java,
            StudentCertificationActivity::class.java, TaskCenterActivity::class.java, NewActiveActivity::class.java)
        screens.forEachIndexed { i, cls ->
            grid.row(i).performClick()
            val it = started()
            assertEquals("grid $i", cls.name, it.component!!.className)
            assertEquals("grid $i", if (i == 2) 1 else 0, it.getIntExtra("collect", 0))
        }
        // Tapping the fans area opens the follow screen on tab 2, the fans tab.
        f.requireView().findViewById<android.view.View>(R.id.ll_fun).performClick()
        started().let {
            assertEquals(FollowAndFunActivity::class.java.name, it.component!!.className)
            assertEquals(2, it.getIntExtra("selectTab", 0))
        }
    }
}
