/*
 * Robolectric tests of PublishActivity. They cover composing a post from text, a picked picture
 * and polls in the rich text editor, editing an existing post, previewing in PostDetailActivity
 * and publishing from there, a failed picture upload, and refusals of an empty title or body.
 * Every test signs in a fresh user with user(). It drives the screen through private helpers that
 * answer the gallery, the vote popup and its dialogs. It then reads the server's copy back through
 * postsOf, bodyOf and postInfo.
 */
package com.lannotor.waves.publish

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.ui.publish.PublishActivity
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.widget.xrichtext.RichTextEditor
import com.lannotor.waves.widget.xrichtext.RichTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import com.lannotor.waves.waitFor
import com.lannotor.waves.toast
import com.lannotor.waves.picture

/** Writing, editing, previewing and publishing a post in PublishActivity (issue 11). */
@RunWith(RobolectricTestRunner::class)
class PublishTest {

    @Before
    fun start() {
        TestServer.ensure()
        App.list.clear()
    }

    /**
     * The default extras describe a new post with type, categories, school and city. Passing only
     * an id instead opens that post for editing.
     */
    private fun open(extras: Intent = Intent().putExtra("type", 1).putExtra("category_id_1", "1")
        .putExtra("category_id_2", "2").putExtra("school_id", "4").putExtra("city_id", "1")): PublishActivity =
        Robolectric.buildActivity(PublishActivity::class.java, extras).setup().get()

    /**
     * The rich editor whose lastFocusEdit block receives typing and inserted pictures or votes.
     */
    private val PublishActivity.editor get() = findViewById<RichTextEditor>(R.id.et_new_content)

    /** Types at the cursor of the editor's current text block. */
    private fun PublishActivity.type(text: String) = editor.lastFocusEdit.append(text)

    /** Picks a picture in the gallery the app opens. */
    private fun PublishActivity.pickPicture() {
        // iv_pic starts a gallery pick for a result. The test answers it with RESULT_OK and a file
        // URI from picture(), so the picture goes in at the cursor.
        findViewById<View>(R.id.iv_pic).performClick()
        val gallery = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture())))
    }

    /** Adds a vote through the vote popup, each option through its own dialog. */
    private fun PublishActivity.addVote(name: String, vararg options: String) {
        // iv_toupiao opens the vote popup. Every option needs its own tv_add dialog confirmed with
        // tv_sure, and then the popup's own tv_sure adds the poll.
        findViewById<View>(R.id.iv_toupiao).performClick()
        val pop = PopUtils.popupWindow.contentView
        pop.findViewById<EditText>(R.id.et_vote_name).setText(name)
        options.forEach {
            pop.findViewById<View>(R.id.tv_add).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.tv_title).setText(it)
            dialog.findViewById<View>(R.id.tv_sure).performClick()
        }
        pop.findViewById<View>(R.id.tv_sure).performClick()
    }

    /**
     * Gives an empty string for a missing or JSON-null field, so entries without text compare as
     * ''.
     */
    private fun JsonObject.s(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""

    @Test
    fun publishesTextImagesAndVotesInBodyOrder() {
        val u = user()
        val a = open()
        a.findViewById<EditText>(R.id.et_title).setText("我的帖子")
        val first = a.editor.lastFocusEdit
        a.type("开头")
        a.pickPicture()
        a.type("中间")
        a.addVote("午饭", "面", "饭")
        a.type("结尾")
        // a vote put later, but higher up in the text, is numbered first
        first.requestFocus()
        // The cursor goes to the end of the first block, so the second poll lands right after
        // '开头'.
        first.setSelection(first.length())
        a.addVote("运动", "跑步", "游泳")
        a.findViewById<View>(R.id.tv_publish).performClick()
        waitFor { a.isFinishing }
        val post = postsOf(u)[0].get("id").asInt
        val body = bodyOf(post).map { it.asJsonObject }
        // Six entries in body order: '开头', the '运动' poll, the picture, '中间', the '午饭' poll and
        // '结尾'. The picture and poll entries have empty text.
        assertEquals(listOf("开头", "", "", "中间", "", "结尾"), body.map { it.s("text") })
        // The picture was uploaded before publishing, so its URL starts with the waves.server
        // property followed by 'uploads/'.
        assertTrue(body[2].s("image").startsWith("${System.getProperty("waves.server")}uploads/"))
        // vote indexes vote_list by position in the body, -1 meaning none. '运动' sits higher, so it
        // gets 0 and sort 0, although it was added last.
        assertEquals(listOf(-1, 0, -1, -1, 1, -1), body.map { it.get("vote").asInt })
        val votes = postInfo(post).getAsJsonArray("vote_list").map { it.asJsonObject }
        assertEquals(listOf("运动" to 0, "午饭" to 1), votes.map { it.s("name") to it.get("sort").asInt })
        // votes[1] is '午饭', and its options keep the order in which they were added.
        assertEquals(listOf("面", "饭"), votes[1].getAsJsonArray("option").map { it.asJsonObject.s("name") })
        assertEquals("我的帖子", postInfo(post).getAsJsonObject("posts").s("name"))
    }

    @Test
    fun editsAPostOpenedWithItsId() {
        val u = user()
        val id = serverPost(u, "旧标题", """[{"text":"旧正文","image":""}]""")
        // With only an id extra, the screen loads the existing post, and the title arrives from
        // the server before editing starts.
        val a = open(Intent().putExtra("id", "$id"))
        waitFor { a.findViewById<EditText>(R.id.et_title).text.toString() == "旧标题" }
        a.findViewById<EditText>(R.id.et_title).setText("新标题")
        // The text is appended to the loaded block, so the body stays one entry, '旧正文加一句'.
        a.type("加一句")
        a.findViewById<View>(R.id.tv_publish).performClick()
        waitFor { a.isFinishing }
        assertEquals("新标题", postInfo(id).getAsJsonObject("posts").s("name"))
        assertEquals(listOf("旧正文加一句"), bodyOf(id).map { it.asJsonObject.s("text") })
        // Saving updates the same post, so the user still has exactly one post.
        assertEquals(1, postsOf(u).size)
    }

    @Test
    fun previewsTheDraftAndPublishesFromThePreview() {
        val u = user()
        val a = open()
        a.findViewById<EditText>(R.id.et_title).setText("预览标题")
        a.type("预览正文")
        a.pickPicture()
        // iv_look starts PostDetailActivity as a preview, and that intent is built into a live
        // activity to check what it shows.
        a.findViewById<View>(R.id.iv_look).performClick()
        val look = shadowOf(a).nextStartedActivity
        assertEquals(PostDetailActivity::class.java.name, look.component!!.className)
        val c = Robolectric.buildActivity(PostDetailActivity::class.java, look).setup()
        val preview = c.get()
        assertEquals("预览标题", preview.findViewById<TextView>(R.id.tv_post_title).text.toString())
        val rich = preview.findViewById<RichTextView>(R.id.rich_text)
        val shown = rich.childCount
        c.pause().resume()      // back from its picture: the body shows once
        // The draft's text and picture give two children, and the count must not grow after the
        // resume.
        assertEquals(2, shown)
        assertEquals(shown, rich.childCount)
        // Publishing from the preview finishes both the preview and the editor. The server's first
        // body entry holds both the text and the uploaded picture URL.
        preview.findViewById<View>(R.id.tv_publish).performClick()
        waitFor { preview.isFinishing && a.isFinishing }
        val post = postsOf(u)[0]
        assertEquals("预览标题", post.s("name"))
        val body = bodyOf(post.get("id").asInt).map { it.asJsonObject }
        assertEquals("预览正文", body[0].s("text"))
        assertTrue(body[0].s("image").startsWith("${System.getProperty("waves.server")}uploads/"))
    }

    @Test
    fun aPictureThatFailsToUploadShowsItsErrorAndKeepsTheDraft() {
        val u = user()
        val a = open()
        a.findViewById<EditText>(R.id.et_title).setText("传图失败")
        a.type("正文")
        a.pickPicture()
        // buildEditData lists the draft's blocks, and the first block with an image path is the
        // picture picked above.
        File(a.editor.buildEditData().first { !it.imagePath.isNullOrEmpty() }.imagePath).delete()      // its upload fails
        a.findViewById<View>(R.id.tv_publish).performClick()
        waitFor { toast() == "图片上传失败" }
        // The publish button stays visible after the failure, so the same draft can be sent again.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_publish).visibility)
        a.findViewById<View>(R.id.iv_look).performClick()
        val preview = Robolectric.buildActivity(PostDetailActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // The latest dialog is remembered, so the wait below can tell a new dialog from it.
        val shown = ShadowDialog.getLatestDialog()
        preview.findViewById<View>(R.id.tv_publish).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== shown && toast() == "图片上传失败" }
        // Neither screen finishes, and no post reaches the server.
        assertTrue(!a.isFinishing && !preview.isFinishing && postsOf(u).isEmpty())
    }

    @Test
    fun refusesAnEmptyTitleOrBody() {
        val u = user()
        val a = open()
        // The title is checked before the body, and the preview button applies the same body
        // check.
        a.findViewById<View>(R.id.tv_publish).performClick()
        assertEquals("请输入标题", toast())
        a.findViewById<EditText>(R.id.et_title).setText("只有标题")
        a.findViewById<View>(R.id.tv_publish).performClick()
        assertEquals("请输入正文", toast())
        a.findViewById<View>(R.id.iv_look).performClick()
        assertEquals("请输入正文", toast())
        // Drains every started intent until none is left and requires that none of them opened the
        // preview.
        assertTrue(generateSequence { shadowOf(a).nextStartedActivity }.none { it.component?.className == PostDetailActivity::class.java.name })
        assertEquals(0, postsOf(u).size)
    }
}
