/*
 * Robolectric tests of MyPublishActivity, which lists my posts by default and my collection when
 * the collect extra is 1. rowOf finds a post's index while skipping banner items. ids reads page 1
 * of a server list, so each like, delete and uncollect is checked in the adapter and then on the
 * server. One test also checks paging and that a resume reloads page 1.
 */
package com.lannotor.waves.mine

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.clickIn
import com.lannotor.waves.row
import org.robolectric.RobolectricTestRunner
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.minesub.MyPublishActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.ui.publish.PublishActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import com.lannotor.waves.pull
import com.lannotor.waves.waitFor
import com.lannotor.waves.started
import com.lannotor.waves.createPost

@RunWith(RobolectricTestRunner::class)
class MyPostsTest {
    @Before
    fun up() = TestServer.ensure()

    /**
     * Returns -1 when the post is absent, which the waits use to see a delete take effect.
     */
    private fun MyPublishActivity.rowOf(post: Int) = adapter.data.indexOfFirst { (it as ForumPostEntity).datas.id == post && it.type != ForumPostEntity.BANNER }
    private fun MyPublishActivity.rc() = findViewById<RecyclerView>(R.id.rc_my_publish)
    private fun ids(path: String) = listOn(path, "page" to "1").getAsJsonObject("posts_list").getAsJsonArray("data").map { it.asJsonObject.get("id").asInt }

    @Test
    fun myPostsLikeEditAndDelete() {
        newUser()
        val post = createPost("我的帖子一")
        // Keeps the controller so the activity can be paused and resumed at the end.
        val c = Robolectric.buildActivity(MyPublishActivity::class.java).setup()
        val a = c.get()
        waitFor { a.rowOf(post) >= 0 }
        val row = a.rowOf(post)
        assertEquals("我的帖子一", a.rc().row(row).findViewById<TextView>(R.id.tv).text.toString())

        a.rc().clickIn(row, R.id.iv_dianzan)
        waitFor { (a.adapter.data[row] as ForumPostEntity).datas.islike == 1 }
        assertEquals(1, listOn("api/forum/info", "id" to "$post").getAsJsonObject("posts").get("islike").asInt)

        // The top-right icon opens a popup menu. Edit starts PublishActivity with the post id as a
        // string.
        a.rc().clickIn(row, R.id.iv_top_right)
        pickMenu(R.id.edit)
        started().let {
            assertEquals(PublishActivity::class.java.name, it.component!!.className)
            assertEquals("$post", it.getStringExtra("id"))
        }
        a.rc().row(row).performClick()
        assertEquals(PostDetailActivity::class.java.name, started().component!!.className)

        a.rc().clickIn(row, R.id.iv_top_right)
        pickMenu(R.id.delete)
        // Delete needs the dialog's confirmation before the request is sent.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_sure).performClick()
        waitFor { a.rowOf(post) < 0 }
        assertTrue(post !in ids("api/forum/myCreate"))

        // back on the screen after a second page: it starts again at page 1, no post twice
        repeat(11) { createPost("又一篇$it") }
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.refresh)
        // Counts posts only, without banner items, so the page size of 10 below is exact.
        val posts = { a.adapter.data.filter { (it as ForumPostEntity).type != ForumPostEntity.BANNER }.size }
        refresh.pull()
        // With 11 posts, a pull shows page 1 with 10 posts and load-more adds the 11th. The pause
        // and resume must bring back 10, neither keeping 11 nor loading page 1 twice.
        waitFor { posts() == 10 }
        refresh.autoLoadMore()
        waitFor { posts() == 11 }
        c.pause().resume()
        waitFor { posts() == 10 }
    }

    @Test
    fun collectionListsAndUncollects() {
        newUser()
        val post = createPost("收藏的帖子")
        // A second user collects the first user's post and seeded post 3, so the collection holds
        // another user's posts.
        newUser()
        TestServer.call("api/forum/collect", "id" to "$post", token = myToken())
        TestServer.call("api/forum/collect", "id" to "3", token = myToken())     // a seeded post with its text
        val a = open(MyPublishActivity::class.java, Intent().putExtra("collect", 1))
        // collect 1 switches the screen title to the collection title.
        assertEquals("我的收藏", a.findViewById<TextView>(R.id.t_name).text.toString())
        waitFor { a.rowOf(post) >= 0 && a.rowOf(3) >= 0 }
        assertEquals("早上八点前去三楼靠窗位置最好。", a.rc().row(a.rowOf(3)).findViewById<TextView>(R.id.tv_content).text.toString())
        a.rc().clickIn(a.rowOf(post), R.id.iv_top_right)
        // Uncollecting from the menu needs no dialog. The row goes, and the server's collection
        // list then lacks the post.
        pickMenu(R.id.cancel_collect)
        waitFor { a.rowOf(post) < 0 }
        assertTrue(post !in ids("api/forum/myCollect"))
    }
}
