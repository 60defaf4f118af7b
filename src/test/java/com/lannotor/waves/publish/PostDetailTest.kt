/*
 * Robolectric tests of PostDetailActivity and the screens it opens. They cover paged comments, a
 * flea-market item, likes and collects, poll voting, mentions, replies, the all-replies screen,
 * sharing, the overflow menu, and refusals for guests, unverified users and empty comments. Posts
 * and comments are made on the server with the publish helpers. The results are checked both in
 * the activity's adapters and in the server's own view, through postInfo and commentsOf.
 * Activities are built with Robolectric.buildActivity, so a test can pause and resume them to act
 * as a return from another screen.
 */
package com.lannotor.waves.publish

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.ui.publish.AllDiscussActivity
import com.lannotor.waves.ui.publish.MentionUser
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.ui.publish.SelectDiscussPersonActivity
import com.lannotor.waves.utils.PopUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sunhapper.x.spedit.view.SpXEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import com.lannotor.waves.waitFor
import com.lannotor.waves.settle
import com.lannotor.waves.toast
import com.lannotor.waves.startedClass

/** Reading a post, its comments and replies, and what a reader does with it (issue 11). */
@RunWith(RobolectricTestRunner::class)
class PostDetailTest {

    @Before
    fun start() {
        TestServer.ensure()
        // App.list is emptied before every test, next to TestServer.ensure(), so entries left by
        // an earlier test are gone.
        App.list.clear()
    }

    /**
     * Appends the text and fires the IME send action. Appending keeps any mention or reply prefix
     * already in the box in front of the typed words.
     */
    private fun PostDetailActivity.send(text: String) {
        val et = findViewById<SpXEditText>(R.id.et_content)
        et.append(text)
        et.onEditorAction(EditorInfo.IME_ACTION_SEND)
    }

    @Test
    fun readsAPostAndItsCommentsPageByPage() {
        val author = user()
        // The body has two entries, a text block and an image block. The assertion on
        // rich_textCount below expects 2 for this body.
        val id = serverPost(author, "读帖", """[{"text":"第一段","image":""},{"text":"","image":"http://127.0.0.1:18080/static/x.png"}]""")
        // Seventeen comments fill more than one page. The first load shows 15, newest first, so
        // 'c16' leads, and after one load-more 'c0' is last at index 16.
        repeat(17) { comment(author, id, "c$it") }
        signOut()
        val c = Robolectric.buildActivity(PostDetailActivity::class.java, Intent().putExtra("id", "$id")).setup()
        val a = c.get()
        // The reader is signed out at this point, so the post and its comments are loaded as a
        // guest.
        waitFor { a.postdiscussicAdapter.data.size == 15 }
        assertEquals("读帖", a.findViewById<TextView>(R.id.tv_post_title).text.toString())
        assertEquals(author.nick, a.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("评论17", a.findViewById<TextView>(R.id.t_discuss_count).text.toString())
        assertEquals(2, a.rich_textCount())
        assertEquals("c16", a.postdiscussicAdapter.data[0].content)
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.autoLoadMore()
        waitFor { a.postdiscussicAdapter.data.size == 17 }
        assertEquals("c0", a.postdiscussicAdapter.data[16].content)
        refresh.autoLoadMore()      // at the end: no more
        settle()
        c.pause().resume()      // back from a profile: page 1 again, then the rest once more
        waitFor { a.postdiscussicAdapter.data.size == 15 }
        refresh.autoLoadMore()
        waitFor { a.postdiscussicAdapter.data.size == 17 }
        // Seventeen distinct contents show that resuming replaced page 1 instead of adding to it,
        // so no comment appears twice.
        assertEquals(17, a.postdiscussicAdapter.data.map { it.content }.toSet().size)
    }

    /**
     * lastIndex of the rich_text view, which the test compares with the number of body entries.
     */
    private fun PostDetailActivity.rich_textCount() = findViewById<com.lannotor.waves.widget.xrichtext.RichTextView>(R.id.rich_text).lastIndex

    @Test
    fun showsAFleaMarketItemWithoutTheAuthorHeader() {
        // The first flea-market entry from page 1 of api/market/list supplies the id and the name.
        // The isTiaosao extra set to true opens it as a market item.
        val market = TestServer.call("api/market/list", "page" to "1").getAsJsonObject("posts_list").getAsJsonArray("data")[0].asJsonObject
        val c = Robolectric.buildActivity(PostDetailActivity::class.java, Intent().putExtra("id", market.get("id").asString).putExtra("isTiaosao", true)).setup()
        val a = c.get()
        waitFor { a.pictures.size == 1 }
        assertEquals(market.get("name").asString, a.findViewById<TextView>(R.id.tv_post_title).text.toString())
        // Market items hide the author header c_head.
        assertEquals(View.GONE, a.findViewById<View>(R.id.c_head).visibility)
        repeat(2) { c.pause().resume(); settle() }      // back from its picture, twice: still its one picture
        // After both resumes, pictures still holds one entry, so returning does not append the
        // picture again.
        assertEquals(1, a.pictures.size)
    }

    @Test
    fun likesUnlikesCollectsAndUncollectsThePost() {
        val id = serverPost(user(), "点赞收藏", """[{"text":"正文","image":""}]""")
        val reader = user()
        val a = openDetail(id)
        // A lambda, so each call fetches the post fresh as the reader sees it; islike and
        // iscollect are per user.
        val posts = { postInfo(id, reader).getAsJsonObject("posts") }
        // The first click on iv_dianzan sets postIsLike to 1 and the count to '1'. A second click
        // undoes the like, bringing like_num back to 0.
        a.findViewById<View>(R.id.iv_dianzan).performClick()
        waitFor { a.postIsLike == 1 }
        assertEquals(1, posts().get("islike").asInt)
        assertEquals("1", a.findViewById<TextView>(R.id.tv_praise).text.toString())
        a.findViewById<View>(R.id.iv_dianzan).performClick()
        waitFor { a.postIsLike == 0 }
        assertEquals(0, posts().get("like_num").asInt)
        // iv_look toggles the collect in the same way, and iscollect goes 0 to 1 to 0.
        a.findViewById<View>(R.id.iv_look).performClick()
        waitFor { a.postIsCollect == 1 }
        assertEquals(1, posts().get("iscollect").asInt)
        a.findViewById<View>(R.id.iv_look).performClick()
        waitFor { a.postIsCollect == 0 }
        assertEquals(0, posts().get("iscollect").asInt)
    }

    @Test
    fun votesInThePollAndShowsTheNewCounts() {
        // The fourth argument gives the post one poll, '午饭', with two options.
        val id = serverPost(user(), "投票帖", """[{"text":"选一个","image":""}]""", """[{"name":"午饭","type":1,"option":["面","饭"],"sort":0}]""")
        val reader = user()
        val a = openDetail(id)
        waitFor { a.voteAdapter.data.size == 1 }
        val vote = a.findViewById<RecyclerView>(R.id.rc_vote)
        // A vote takes three clicks: the poll row, then option 1 in that row's nested rc_topic
        // list, then the row's tv_vote button.
        clickInRow(vote, 0)
        clickInRow(vote.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.rc_topic), 1)
        clickInRow(vote, 0, R.id.tv_vote)
        // allow_vote drops to 0 once the vote is accepted. The server then reports vote_num 0 for
        // option 0 and 1 for option 1.
        waitFor { a.voteAdapter.data[0].allow_vote == 0 }
        val options = postInfo(id, reader).getAsJsonArray("vote_list")[0].asJsonObject.getAsJsonArray("option")
        assertEquals(listOf(0, 1), options.map { it.asJsonObject.get("vote_num").asInt })
    }

    @Test
    fun commentsWithAMentionAndRepliesToAComment() {
        val id = serverPost(user(), "评论帖", """[{"text":"正文","image":""}]""")
        val friend = user()
        val other = user()
        val reader = user()
        // The reader and each of the two users follow one another, and the picker below is
        // expected to list the friend.
        for (f in listOf(friend, other)) {
            TestServer.call("api/fans/concern", "concern_user_id" to "${f.id}", token = reader.token)
            TestServer.call("api/fans/concern", "concern_user_id" to "${reader.id}", token = f.token)
        }
        val a = openDetail(id)
        a.findViewById<View>(R.id.tv_discuss).performClick()
        // tv_discuss starts SelectDiscussPersonActivity for a result. The picker is built from
        // that same intent, and its result is fed back into the detail screen with receiveResult.
        val forResult = shadowOf(a).nextStartedActivityForResult
        assertEquals(SelectDiscussPersonActivity::class.java.name, forResult.intent.component!!.className)
        val pick = Robolectric.buildActivity(SelectDiscussPersonActivity::class.java, forResult.intent).setup().get()
        waitFor { pick.xianghuAdapter.data.any { it.nickname == friend.nick } }
        pick.findViewById<SmartRefreshLayout>(R.id.refresh).autoLoadMore()
        assertEquals(1, pick.page)      // two friends are one page: no further one is asked for
        clickInRow(pick.findViewById(R.id.rc_xianghu), pick.xianghuAdapter.data.indexOfFirst { it.nickname == friend.nick })
        // Picking a row sets result code 1, which is handed on with the picker's result intent.
        assertEquals(1, shadowOf(pick).resultCode)
        shadowOf(a).receiveResult(forResult.intent, 1, shadowOf(pick).resultIntent)
        // The returned user is put at the start of the comment box as '@' plus the nick.
        assertTrue(a.findViewById<SpXEditText>(R.id.et_content).text.toString().startsWith("@${friend.nick}"))
        a.send("你好")
        waitFor { commentsOf(id).size() == 1 }
        val first = commentsOf(id)[0].asJsonObject
        // The mention is sent separately as friend_ids, holding the friend's id. The stored
        // content ends with the typed text and contains no '@'.
        assertEquals("${friend.id}", first.get("friend_ids").asString)
        assertTrue(first.get("content").asString.endsWith("你好") && !first.get("content").asString.contains("@"))
        waitFor { a.postdiscussicAdapter.data.size == 1 }
        assertEquals("评论1", a.findViewById<TextView>(R.id.t_discuss_count).text.toString())
        // Clicking a comment's ll_discuss area starts a reply, and the box is prefixed with '回复'
        // and the commenter's nick.
        clickInRow(a.findViewById(R.id.rc_discuss), 0, R.id.ll_discuss)
        assertTrue(a.findViewById<SpXEditText>(R.id.et_content).text.toString().startsWith("回复${reader.nick}"))
        a.send("谢谢")
        waitFor { commentsOf(id)[0].asJsonObject.get("re_comment_num").asInt == 1 }
        val reply = commentsOf(id)[0].asJsonObject.getAsJsonObject("re_comment")
        assertTrue(reply.get("content").asString.endsWith("谢谢"))
        // The reply hangs under the first comment: re_comment_num rises to 1, and
        // re_comment.re_comment_id equals that comment's id.
        assertEquals(first.get("id").asInt, reply.get("re_comment_id").asInt)
    }

    /**
     * Plain comments keep an '@' inside an email address as typed. A reply holds exactly one
     * MentionUser span, and its stored content is only the text typed after the prefix.
     */
    @Test
    fun sendsPlainCommentsWholeAndKeepsAReplyMentionWhole() {
        val author = user()
        val id = serverPost(author, "原文帖", """[{"text":"正文","image":""}]""")
        comment(author, id, "一楼")
        user()
        val a = openDetail(id)
        waitFor { a.postdiscussicAdapter.data.size == 1 }
        val et = a.findViewById<SpXEditText>(R.id.et_content)
        for ((n, text) in listOf("我想回复楼主", "邮箱a@b.com").withIndex()) {
            a.send(text)
            // Each send must empty the box and add one row. n + 2 also counts the existing '一楼'
            // comment.
            waitFor { et.length() == 0 && a.postdiscussicAdapter.data.size == n + 2 }
        }
        // commentsOf lists newest first, so the later email comment comes before the earlier one.
        assertEquals(listOf("邮箱a@b.com", "我想回复楼主", "一楼"), commentsOf(id).map { it.asJsonObject.get("content").asString })
        clickInRow(a.findViewById(R.id.rc_discuss), 0, R.id.ll_discuss)
        // The reply prefix is a single MentionUser span.
        assertEquals(1, et.text!!.getSpans(0, et.length(), MentionUser::class.java).size)
        a.send("好的a@b.com")
        waitFor { et.length() == 0 }
        assertEquals("好的a@b.com", commentsOf(id)[0].asJsonObject.getAsJsonObject("re_comment").get("content").asString)
    }

    @Test
    fun likesAndUnlikesAComment() {
        val author = user()
        val id = serverPost(author, "评论点赞", """[{"text":"正文","image":""}]""")
        comment(author, id, "好帖")
        val reader = user()
        val a = openDetail(id)
        waitFor { a.postdiscussicAdapter.data.size == 1 }
        // ll_zan on a comment row toggles its like. islike is per user, so the server check reads
        // the comments as the reader.
        clickInRow(a.findViewById(R.id.rc_discuss), 0, R.id.ll_zan)
        waitFor { a.postdiscussicAdapter.data[0].islike == 1 }
        assertEquals(1, commentsOf(id, reader)[0].asJsonObject.get("islike").asInt)
        clickInRow(a.findViewById(R.id.rc_discuss), 0, R.id.ll_zan)
        waitFor { a.postdiscussicAdapter.data[0].islike == 0 }
        assertEquals(0, commentsOf(id, reader)[0].asJsonObject.get("like_num").asInt)
    }

    @Test
    fun showsAllRepliesOfACommentAndRepliesThere() {
        val author = user()
        val id = serverPost(author, "楼中楼", """[{"text":"正文","image":""}]""")
        comment(author, id, "一楼")
        // c is the first comment's id, and passing it as re makes the next two comments replies to
        // it.
        val c = commentsOf(id)[0].asJsonObject.get("id").asInt
        comment(author, id, "回一", c); comment(author, id, "回二", c)
        user()
        val a = openDetail(id)
        waitFor { a.postdiscussicAdapter.data.size == 1 }
        // tv_replay_more starts AllDiscussActivity, which is built here from the intent the detail
        // screen started.
        clickInRow(a.findViewById(R.id.rc_discuss), 0, R.id.tv_replay_more)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(AllDiscussActivity::class.java.name, intent.component!!.className)
        val all = Robolectric.buildActivity(AllDiscussActivity::class.java, intent).setup().get()
        waitFor { all.allReplayAdapter.data.size == 2 }
        // The header tv_content shows the parent comment, and its two replies fill the list.
        assertEquals("一楼", all.findViewById<TextView>(R.id.tv_content).text.toString())
        // Clicking a reply's detail_content targets that reply and prefixes the box with '回复' and
        // its author's nick.
        clickInRow(all.findViewById(R.id.rc_all_replay), 0, R.id.detail_content)
        val et = all.findViewById<SpXEditText>(R.id.et_content)
        assertTrue(et.text.toString().startsWith("回复${author.nick}"))
        et.append("同意")
        et.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // Each send adds one row to allReplayAdapter, so the list goes from 2 rows to 3, then to
        // 4.
        waitFor { all.allReplayAdapter.data.size == 3 }
        assertTrue(all.allReplayAdapter.data.any { it.content.endsWith("同意") })
        waitFor { et.length() == 0 }
        et.append("补充")      // no reply chosen: it goes to the comment itself
        et.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitFor { all.allReplayAdapter.data.size == 4 }
        assertEquals(c, all.allReplayAdapter.data.first { it.content == "补充" }.re_comment_id)
    }

    @Test
    fun sharesToQqAndOpensFeedbackFromTheMenu() {
        val u = user()
        val id = serverPost(u, "分享帖", """[{"text":"好内容","image":""}]""")
        val c = Robolectric.buildActivity(PostDetailActivity::class.java, Intent().putExtra("id", "$id")).setup()
        val a = c.get()
        // Waits for the first load to show '评论0' before a comment is added from outside the
        // screen.
        waitFor { a.findViewById<TextView>(R.id.t_discuss_count).text.toString() == "评论0" }
        comment(u, id, "顶")
        c.pause().resume()      // back on the post, which loads again
        waitFor { a.findViewById<TextView>(R.id.t_discuss_count).text.toString() == "评论1" }
        // iv_zhuanfa opens a popup held in PopUtils.popupWindow. Its tv_share_qq item starts a
        // chooser whose EXTRA_INTENT is an ACTION_SEND, and the first line of its text is the post
        // body.
        a.findViewById<View>(R.id.iv_zhuanfa).performClick()
        PopUtils.popupWindow.contentView.findViewById<View>(R.id.tv_share_qq).performClick()
        val chooser = shadowOf(a).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("好内容", send.getStringExtra(Intent.EXTRA_TEXT)!!.lines()[0])
        // The listener of the latest PopupMenu is called directly with the feed_post item, which
        // starts the feedback screen.
        a.findViewById<View>(R.id.iv_more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.feed_post))
        assertEquals("com.lannotor.waves.ui.setting.FeedbackActivity", startedClass())
    }

    @Test
    fun guestsGoToLoginUnverifiedUsersVerifyAndEmptyCommentsAreRefused() {
        // The post is made by a signed-in user. signOut then blanks the token, the user id and the
        // school id, so the screen opens as a guest.
        val id = serverPost(user(), "规则帖", """[{"text":"正文","image":""}]""")
        signOut()
        val a = openDetail(id)
        val login = "com.lannotor.waves.ui.login.LoginActivity"
        // As a guest, both the like and the collect icons start the login screen.
        a.findViewById<View>(R.id.iv_dianzan).performClick()
        assertEquals(login, startedClass())
        a.findViewById<View>(R.id.iv_look).performClick()
        assertEquals(login, startedClass())
        // An empty send is refused with the toast '请输入评论内容', while a non-empty send by a guest
        // starts the login screen.
        a.findViewById<SpXEditText>(R.id.et_content).onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals("请输入评论内容", toast())
        a.send("游客评论")
        assertEquals(login, startedClass())
        // A non-student user is signed in while the screen stays open. A send then shows a dialog
        // whose message starts with '认证学生身份', and no comment reaches the server.
        user(student = false)
        a.findViewById<SpXEditText>(R.id.et_content).onEditorAction(EditorInfo.IME_ACTION_SEND)
        val verify = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertTrue(verify.text.toString().startsWith("认证学生身份"))
        assertEquals(0, commentsOf(id).size())
    }
}
