package com.lannotor.waves.publish

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.SPUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger
import com.lannotor.waves.waitFor
import com.lannotor.waves.createPost

/** Helpers of the publish area's tests: users, posts on the stand-in, the screens and their rows. */
private val seq = AtomicInteger((System.nanoTime() % 800_000).toInt())

/** A user of the stand-in; [use] logs the app in as this user. */
class U(val id: Int, val phone: String, val nick: String, val token: String) {
    fun use(): U { TestServer.login(phone, "abc12345"); return this }
}

/** Registers a fresh user (a verified student when [student]) and logs the app in as it. */
fun user(student: Boolean = true): U {
    TestServer.ensure()
    val phone = "137" + (10_000_000 + seq.incrementAndGet() * 7 % 89_999_999)
    val nick = "p$phone"
    TestServer.register(phone, "abc12345", nick)
    val id = TestServer.login(phone, "abc12345")
    if (student) {
        TestServer.call("api/school/confirm", "school_id" to "4", "name" to "张三", "no" to "S$phone", "major" to "法学", token = token())
        TestServer.login(phone, "abc12345")
    }
    return U(id, phone, nick, token())
}

fun token(): String = SPUtils.getInstance().getString(WavesConstant.TOKEN)

fun signOut() = listOf(WavesConstant.TOKEN, WavesConstant.USERID, WavesConstant.SCHOOLID).forEach { SPUtils.getInstance().put(it, "") }

/** Creates a post as [u] with the body JSON [content] and [votes]; gives its id. */
fun serverPost(u: U, name: String, content: String, votes: String = "[]"): Int = createPost(name, "type" to 1, "category_id_1" to 1,
    "content" to JsonParser().parse(content), "vote_list" to JsonParser().parse(votes), token = u.token)

fun comment(u: U, post: Int, text: String, re: Int = 0) =
    TestServer.call("api/comment/create", "posts_id" to "$post", "re_comment_id" to (if (re > 0) "$re" else ""), "content" to text, "friend_ids" to "", token = u.token)

/** The post as [u] sees it: posts and vote_list. */
fun postInfo(id: Int, u: U? = null): JsonObject = TestServer.call("api/forum/info", "id" to "$id", token = u?.token ?: "")

/** The comments of a post (newest first) as [u] sees them. */
fun commentsOf(id: Int, u: U? = null): JsonArray =
    TestServer.call("api/comment/list", "posts_id" to "$id", "page" to "1", "limit" to "100", token = u?.token ?: "").getAsJsonObject("comment_list").getAsJsonArray("data")

/** The posts [u] wrote, newest first. */
fun postsOf(u: U): List<JsonObject> = TestServer.call("api/forum/myCreate", "page" to "1", token = u.token).getAsJsonObject("posts_list")
    .getAsJsonArray("data").map { it.asJsonObject }.filter { it.get("user_id")?.asInt == u.id }

/** The body entries of a post, parsed from its content. */
fun bodyOf(id: Int): JsonArray = JsonParser().parse(postInfo(id).getAsJsonObject("posts").get("content").asString).asJsonArray

/** Opens a post's detail screen as the app's screens do and waits for it. */
fun openDetail(id: Int, flea: Boolean = false): PostDetailActivity {
    val a = Robolectric.buildActivity(PostDetailActivity::class.java,
        Intent().putExtra("id", "$id").putExtra("isTiaosao", flea)).setup().get()
    waitFor { a.findViewById<TextView>(R.id.tv_post_title).text.isNotEmpty() }
    return a
}

/** Lays a list out so its rows exist, then clicks [id] in row [row]. */
fun clickInRow(list: RecyclerView, row: Int, id: Int? = null) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight)
    val item = list.findViewHolderForAdapterPosition(row)!!.itemView
    (if (id == null) item else item.findViewById<View>(id)).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
