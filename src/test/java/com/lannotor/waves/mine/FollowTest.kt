/*
 * Robolectric tests of the follow screen's three tabs (recommended, follows and fans) against
 * TestServer. Users come from newUser, which can also log the app in. follows() reads a user's
 * type 1 list from the server, so each UI change is checked in both the adapter and the server.
 * open() starts FollowAndFunActivity on the tab given by the selectTab extra and lays it out, and
 * rc(i) finds the list inside fragment i.
 */
package com.lannotor.waves.mine

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.clickIn
import com.lannotor.waves.pull
import com.lannotor.waves.laidOut
import com.lannotor.waves.row
import org.robolectric.RobolectricTestRunner
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.ui.message.ChartActivity_
import com.lannotor.waves.ui.mine.follow.FollowAndFunActivity
import com.lannotor.waves.ui.mine.follow.FollowFollowFragment
import com.lannotor.waves.ui.mine.follow.FollowFunFragment
import com.lannotor.waves.ui.mine.follow.FollowTuijianFragment
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lannotor.waves.waitFor
import com.lannotor.waves.started
import com.lannotor.waves.settle

@RunWith(RobolectricTestRunner::class)
class FollowTest {
    @Before
    fun up() = TestServer.ensure()

    /**
     * Reads page 1 with an empty nickname filter, so the list is unfiltered. Type 1 gives the
     * users u follows, as these tests use it.
     */
    private fun follows(u: User, type: Int) =
        listOn("api/fans/list", "type" to "$type", "page" to "1", "nickname" to "", token = u.token).getAsJsonObject("list").getAsJsonArray("data").map { it.asJsonObject.get("user_id").asInt }

    private fun open(tab: Int): FollowAndFunActivity {
        val a = open(FollowAndFunActivity::class.java, Intent().putExtra("selectTab", tab))
        // Lays out the window and settles so the fragments have views before rc() searches them.
        laidOut(a.window.decorView); settle(300)
        return a
    }

    /**
     * The fragment view is laid out first, because rows exist only after layout.
     */
    private fun FollowAndFunActivity.rc(i: Int) = laidOut(fragments[i].requireView()).findViewById<RecyclerView>(R.id.rc)

    @Test
    fun searchRecommendedFollowThenUnfollowInFollows() {
        val me = newUser()
        val star = newUser(false)
        val a = open(0)
        // Typing star's nickname narrows the recommended list to star alone.
        a.findViewById<EditText>(R.id.et_search).setText(star.nickname)
        val tuijian = a.fragments[0] as FollowTuijianFragment
        waitFor { tuijian.adapter.data.map { it.id } == listOf(star.id) }
        // look_select follows from the recommended row. isconcern then turns 1 and the server list
        // holds star.
        a.rc(0).clickIn(0, R.id.look_select)
        waitFor { tuijian.adapter.data[0].isconcern == 1 }
        assertEquals(listOf(star.id), follows(me, 1))
        a.rc(0).clickIn(0, R.id.iv_head)
        assertEquals(OtherPersonalCenterActivity::class.java.name, started().component!!.className)

        val b = open(1)
        val mine = b.fragments[1] as FollowFollowFragment
        waitFor { mine.adapter.data.map { it.user_id } == listOf(star.id) }
        // On the follows tab, tapping cl_root unfollows, so both the adapter and the server drop
        // star.
        b.rc(1).clickIn(0, R.id.cl_root)
        waitFor { mine.adapter.data[0].isconcern == 0 }
        assertEquals(emptyList<Int>(), follows(me, 1))
    }

    @Test
    fun endedSessionChangesNoRowAndTheNextPullLoads() {
        val me = newUser()
        val stars = listOf(newUser(false), newUser(false))
        TestServer.call("api/fans/concern", "concern_user_id" to "${stars[0].id}", token = me.token)
        val a = open(1)
        val mine = a.fragments[1] as FollowFollowFragment
        waitFor { mine.adapter.data.map { it.user_id } == listOf(stars[0].id) }
        TestServer.call("api/user/logout", token = myToken())  // the session ends, e.g. from another phone
        val refresh = mine.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        // A pull under the ended session leaves the loaded row unchanged instead of clearing the
        // list.
        refresh.pull()
        settle()
        assertEquals(listOf(stars[0].id), mine.adapter.data.map { it.user_id })
        val b = open(0)
        val tuijian = b.fragments[0] as FollowTuijianFragment
        // Recomputed on each call because the recommended list can reload and reorder.
        val row = { tuijian.adapter.data.indexOfFirst { it.id == stars[1].id } }
        waitFor { row() >= 0 }
        b.rc(0).clickIn(row(), R.id.look_select)  // a follow the server refuses
        settle()
        // The refused follow leaves isconcern at 0.
        assertEquals(0, tuijian.adapter.data[row()].isconcern)

        // Logs in again with the phone taken from the nickname, since newUser builds it as a
        // letter followed by the phone. The follow made directly on the server must appear after
        // the next pull, giving 2 rows.
        TestServer.login(me.nickname.drop(1), "abc12345")
        TestServer.call("api/fans/concern", "concern_user_id" to "${stars[1].id}", token = myToken())
        refresh.pull()
        waitFor { mine.adapter.data.size == 2 }
    }

    @Test
    fun fansFollowBackChatAndCancelMutual() {
        val me = newUser()
        val fan = newUser(false)
        TestServer.call("api/fans/concern", "concern_user_id" to "${me.id}", token = fan.token)
        val a = open(2)
        val fans = a.fragments[2] as FollowFunFragment
        waitFor { fans.adapter.data.map { it.user_id } == listOf(fan.id) }
        // ismutual is 0 because the fan is not followed back, so a row tap must start nothing.
        assertEquals(0, fans.adapter.data[0].ismutual)
        a.rc(2).row(0).performClick()
        assertTrue(nothingStarted())  // no chat before a mutual follow

        a.rc(2).clickIn(0, R.id.cl_root)  // follow back
        waitFor { fans.adapter.data[0].ismutual == 1 }
        // The follow-back also reaches the server: my type 1 list now holds the fan.
        assertEquals(listOf(fan.id), follows(me, 1))
        a.rc(2).row(0).performClick()
        started().let {
            assertEquals(ChartActivity_::class.java.name, it.component!!.className)
            assertEquals("${fan.id}", it.getStringExtra("to_user_id"))
        }
        // The avatar starts a screen with the fan id as a string extra.
        a.rc(2).clickIn(0, R.id.iv_img)
        assertEquals("${fan.id}", started().getStringExtra("id"))

        // Cancelling the mutual follow asks for confirmation. Confirming unfollows, so ismutual
        // and the server list go back.
        a.rc(2).clickIn(0, R.id.tv_each_other)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_confirm).performClick()
        waitFor { fans.adapter.data[0].ismutual == 0 }
        assertEquals(emptyList<Int>(), follows(me, 1))
    }
}
