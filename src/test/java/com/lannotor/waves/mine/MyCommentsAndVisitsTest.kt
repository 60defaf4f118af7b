/*
 * Robolectric tests of my comments and my visit log. Each test creates a logged-in user and a post
 * with createPost, then sets up data through TestServer calls under myToken(). It opens the
 * screen, waits for its adapter to fill and acts on rows. Every delete, like or clear is checked
 * again on the server through listOn, proving the request reached it and not only the list.
 */
package com.lannotor.waves.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.lannotor.waves.clickIn
import com.lannotor.waves.row
import org.robolectric.RobolectricTestRunner
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.mine.MyNewCommentEntity
import com.lannotor.waves.ui.minesub.CurrentVisitActivity
import com.lannotor.waves.ui.minesub.MyCommentActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import com.lannotor.waves.waitFor
import com.lannotor.waves.started
import com.lannotor.waves.createPost

@RunWith(RobolectricTestRunner::class)
class MyCommentsAndVisitsTest {
    @Before
    fun up() = TestServer.ensure()

    /**
     * Contents of page 1 of my own comments, read from the server.
     */
    private fun myComments() = listOn("api/comment/myCreate", "page" to "1").getAsJsonObject("comment_list").getAsJsonArray("data").map { it.asJsonObject.get("content").asString }

    @Test
    fun myCommentsOpenThePostAndDelete() {
        newUser()
        val post = createPost("被评论的帖子")
        TestServer.call("api/comment/create", "posts_id" to "$post", "content" to "第一条评论", token = myToken())
        val a = open(MyCommentActivity::class.java)
        val rc = a.findViewById<RecyclerView>(R.id.rc_comment)
        waitFor { a.commentAdapter.data.size == 1 }
        assertEquals("第一条评论", rc.row(0).findViewById<TextView>(R.id.detail_content).text.toString())
        // The adapter item carries the post id, which must match the created post.
        assertEquals(post, (a.commentAdapter.data[0] as MyNewCommentEntity).datas.posts_id)

        rc.clickIn(0, R.id.detail)
        started().let {
            assertEquals(PostDetailActivity::class.java.name, it.component!!.className)
            assertEquals("$post", it.getStringExtra("id"))
        }
        rc.clickIn(0, 2131296761)  // the row's delete target (the quoted post)
        // Deleting goes through the popup menu's delete item, then the dialog's sure button.
        // Afterwards both the list and the server hold no comment.
        pickMenu(R.id.delete)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_sure).performClick()
        waitFor { a.commentAdapter.data.isEmpty() }
        assertEquals(emptyList<String>(), myComments())
    }

    @Test
    fun visitedPostsLikeAndClearTheLog() {
        newUser()
        // Three covers that all point to one image on the server from the waves.server property.
        val pic = System.getProperty("waves.server") + "static/p_200x200.png"
        val post = createPost("看过的帖子", "covers" to "$pic,$pic,$pic", "content" to JsonParser().parse("""[{"text":"三张图的正文"}]"""))
        listOn("api/forum/info", "id" to "$post")  // a visit, as the post screen makes it
        listOn("api/forum/info", "id" to "3")      // and one of a seeded post with its text
        val a = open(CurrentVisitActivity::class.java)
        val rc = a.findViewById<RecyclerView>(R.id.rc_my_publish)
        // Index of the visited post, skipping banner items. Recomputed on each call because the
        // list can change.
        val row = { a.adapter.data.indexOfFirst { (it as ForumPostEntity).type != ForumPostEntity.BANNER && it.datas.id == post } }
        waitFor { row() >= 0 }
        val three = rc.row(row())
        // Title and body are compared as one pair. The body comes from the text of the JSON
        // content list.
        assertEquals("看过的帖子" to "三张图的正文", three.findViewById<TextView>(R.id.tv).text.toString() to three.findViewById<TextView>(R.id.tv_content).text.toString())
        val seeded = a.adapter.data.indexOfFirst { (it as ForumPostEntity).datas.id == 3 }
        assertEquals("早上八点前去三楼靠窗位置最好。", rc.row(seeded).findViewById<TextView>(R.id.tv_content).text.toString())

        rc.clickIn(row(), R.id.iv_dianzan)
        // islike turns 1 in the adapter first, then the server's post info must agree.
        waitFor { (a.adapter.data[row()] as ForumPostEntity).datas.islike == 1 }
        assertEquals(1, listOn("api/forum/info", "id" to "$post").getAsJsonObject("posts").get("islike").asInt)

        // Clearing asks for confirmation. Afterwards the adapter is empty and page 1 of the server
        // log has no non-ad items.
        a.findViewById<TextView>(R.id.t_clear).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_sure).performClick()
        waitFor { a.adapter.data.isEmpty() }
        assertEquals(0, listOn("api/forum/viewLog", "page" to "1").getAsJsonObject("posts_list").getAsJsonArray("data")
            .count { it.asJsonObject.get("isbanner")?.asInt != 1 })
    }
}
