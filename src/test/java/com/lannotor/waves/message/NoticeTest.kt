/*
 * Robolectric tests of the notices page of the Message tab. setUp resets the sockets, creates the
 * users me and other, and logs me in. Helpers create notices through TestServer calls, open the
 * tab and wait for a row count, and read item types from MessageNoticeAdapter. Expected counts
 * assume one system row and, unless closed, one ad row on top of the follow and reply notices.
 * Tests cover paging, deletes, follow-back and the screens rows open, and confirm server-side
 * changes with direct API calls.
 */
package com.lannotor.waves.message

import android.view.View
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.pull
import com.lannotor.waves.ui.message.NoticeEntity
import com.lannotor.waves.ui.message.SystemNoticeListActivity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.lannotor.waves.ui.message.MessageNoticeAdapter
import com.lannotor.waves.waitFor
import com.lannotor.waves.settle
import com.lannotor.waves.click

/** The notices page of the Message tab, against the stand-in's notices. */
@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    /**
     * lateinit because setUp creates fresh users before each test.
     */
    private lateinit var me: User
    private lateinit var other: User

    @Before
    fun setUp() {
        freshSocketState()
        me = User("noticed")
        other = User("noticer")
        TestServer.login(me.mobile, "pw123456")
    }

    /** [n] replies of the other user to my comment on a post: that many reply notices; gives the post id. */
    private fun replies(n: Int): Int {
        // Picks the first non-banner post and comments on it as me, then finds my comment id by
        // matching user_id. Each reply from other then sets re_comment_id to that id, so every
        // reply becomes a reply notice for me.
        val post = TestServer.call("api/forum/list").getAsJsonObject("posts_list").getAsJsonArray("data")
            .map { it.asJsonObject }.first { it.get("isbanner").asInt == 0 }.get("id").asInt
        me.call("api/comment/create", "posts_id" to "$post", "content" to "mine")
        val mine = me.call("api/comment/list", "posts_id" to "$post").getAsJsonObject("comment_list").getAsJsonArray("data")
            .map { it.asJsonObject }.first { it.get("user_id").asInt == me.id }.get("id").asInt
        // Contents run re0, re1 and so on, so each reply is a distinct comment.
        repeat(n) { other.call("api/comment/create", "posts_id" to "$post", "content" to "re$it", "re_comment_id" to "$mine") }
        return post
    }

    /**
     * Reads the adapter data instead of views, so item order can be checked even for rows off
     * screen.
     */
    private fun types(a: View) = (a.findViewById<RecyclerView>(R.id.rc_notice).adapter as MessageNoticeAdapter).data.map { it.itemType }

    /**
     * The tab opens on the notices page, so this only waits for the row count.
     */
    private fun notices(rows: Int): View {
        val a = openMessageTab()
        waitFor { a.rows(R.id.rc_notice) == rows }
        return a
    }

    @Test
    fun noticesRefreshAndLoadMorePageByPage() {
        replies(11)
        val a = notices(12)    // the system row, 10 replies and the ad of page 1
        // Page 1 order is the system row first, then replies, with the ad as the fourth item.
        // take(4) checks only this head.
        assertEquals(listOf(NoticeEntity.SYSTEM, NoticeEntity.PINGLUN, NoticeEntity.PINGLUN, NoticeEntity.BANNER), types(a).take(4))
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.autoLoadMore()
        // Page 2 adds only the 11th reply, so 12 + 1 = 13 rows, and no second system row appears.
        waitFor { a.rows(R.id.rc_notice) == 13 }
        assertEquals(1, types(a).count { it == NoticeEntity.SYSTEM })
        refresh.autoLoadMore()     // no page 3
        settle()
        // With no page 3 the count stays at 13.
        assertEquals(13, a.rows(R.id.rc_notice))
        refresh.pull()
        // A pull reloads page 1 and replaces the list, which brings it back to 12 rows.
        waitFor { a.rows(R.id.rc_notice) == 12 }
        // Row 1 is the first reply, showing other's nickname and the reply text.
        assertEquals("noticer", a.row(R.id.rc_notice, 1).text(R.id.tv_nickname))
        assertEquals("回复了你的帖子", a.row(R.id.rc_notice, 1).text(R.id.tv_desc))
    }

    @Test
    fun followingBackANewFollowerRemovesItsNotice() {
        other.call("api/fans/concern", "concern_user_id" to "${me.id}")
        val a = notices(3)     // the follower, the system row and the ad
        val row = a.row(R.id.rc_notice, 0)
        assertEquals("noticer关注了你!", row.text(R.id.tv_contents))
        // Following back from the notice removes it, leaving the system row and the ad. The
        // server's fans list of type 1 must then contain other's user_id.
        row.click(R.id.bt_attention)
        waitFor { a.rows(R.id.rc_notice) == 2 }
        val fans = me.call("api/fans/list", "type" to "1").toString()
        assertTrue(fans, fans.contains("\"user_id\":${other.id}"))
    }

    @Test
    fun deletingANoticeRemovesItHereAndOnTheServer() {
        replies(1)
        // One reply gives three rows: the system row, the reply and the ad.
        val a = notices(3)
        a.row(R.id.rc_notice, 1).click(R.id.ll_delete)
        waitFor { a.rows(R.id.rc_notice) == 2 }
        assertEquals(listOf(NoticeEntity.SYSTEM, NoticeEntity.BANNER), types(a))
        // Counts the non-ad items of page 1 on the server. A count of 0 shows the reply notice was
        // deleted there too.
        assertEquals(0, me.call("api/notice/index", "page" to "1").getAsJsonObject("comment_list").getAsJsonArray("data")
            .count { it.asJsonObject.get("isbanner")?.asInt != 1 })
        a.row(R.id.rc_notice, 0).click(R.id.ll_delete)     // the system row: its notices are gone too
        waitFor { types(a) == listOf(NoticeEntity.BANNER) }
        // The notice list endpoint confirms the system notices are also gone on the server.
        assertEquals(0, me.call("api/notice/list").getAsJsonArray("notice_list").size())
    }

    @Test
    fun aNoticeOpensItsTarget() {
        val post = replies(1)
        val a = notices(3)
        // Local helper that clicks a target in row i and returns the next started activity.
        fun opened(i: Int, id: Int): Intent { a.row(R.id.rc_notice, i).click(id); return shadowOf(a.activity).nextStartedActivity }
        assertEquals(SystemNoticeListActivity::class.java.name, opened(0, R.id.ll_item).component!!.className)
        // Row 1, the reply, opens its post with the post id passed as a string.
        opened(1, R.id.ll_item).let {
            assertEquals(PostDetailActivity::class.java.name, it.component!!.className)
            assertEquals("$post", it.getStringExtra("id"))
        }
        // Row 2, the ad, opens the web view with its URL.
        opened(2, R.id.iv_banner).let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals("https://www.smallwaves.example/rent", it.getStringExtra("url"))
        }
    }

    @Test
    fun closingAnAdHidesItNowAndOnTheNextLoad() {
        // With no notices the list holds only the system row and the ad.
        val a = notices(2)
        a.row(R.id.rc_notice, 1).click(R.id.bt_cancel)
        // Closing the ad drops it from the adapter at once, with no wait.
        assertEquals(listOf(NoticeEntity.SYSTEM), types(a))
        replies(1)
        a.findViewById<SmartRefreshLayout>(R.id.refresh).pull()
        // After a new reply and a pull, page 1 comes back without the ad, so the close outlasts
        // the current list.
        waitFor { types(a) == listOf(NoticeEntity.SYSTEM, NoticeEntity.PINGLUN) }
    }

    @Test
    fun systemNoticesListTheAnnouncementsAndOpenTheirPost() {
        // Built directly instead of through the tab. Row 0 is the first announcement, and it opens
        // post 1.
        val a = Robolectric.buildActivity(SystemNoticeListActivity::class.java).setup().get()
        val row = a.row(R.id.rc_notice, 0)
        assertEquals("欢迎使用小浪花", row.text(R.id.tv_system_name))
        row.performClick()
        val post = shadowOf(a).nextStartedActivity
        assertEquals(PostDetailActivity::class.java.name, post.component!!.className)
        assertEquals("1", post.getStringExtra("id"))
    }
}
