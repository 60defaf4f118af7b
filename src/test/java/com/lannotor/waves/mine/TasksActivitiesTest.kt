/*
 * Tests where clicks in two lists lead. In NewActiveActivity, the two entries open either a post
 * detail with its id or WebViewActivity with a url extra. In MyPublishActivity, a post's cover
 * image opens WavesPicturePreviewActivity at position 0 and sets WaveViewModelManager.pictures to
 * that post's picture list. Each click is checked against started() before the next click, so the
 * intent under test is the one that click produced.
 */
package com.lannotor.waves.mine

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.row
import org.robolectric.RobolectricTestRunner
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.mine.NewActiveActivity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.minesub.MyPublishActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.lannotor.waves.waitFor
import com.lannotor.waves.started
import com.lannotor.waves.createPost

@RunWith(RobolectricTestRunner::class)
class TasksActivitiesTest {
    @Before
    fun up() = TestServer.ensure()

    @Test
    fun latestActivitiesOpenTheirPostOrPage() {
        newUser()
        val a = open(NewActiveActivity::class.java)
        waitFor { a.adapter.data.size == 2 }
        val rc = a.findViewById<RecyclerView>(R.id.rc_active)
        // Row 0 is a post entry, and its intent carries the post id as the string '1'.
        rc.row(0).performClick()
        started().let {
            assertEquals(PostDetailActivity::class.java.name, it.component!!.className)
            assertEquals("1", it.getStringExtra("id"))
        }
        // Row 1 is a web entry, and the page address travels in the 'url' extra.
        rc.row(1).performClick()
        started().let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals("https://www.smallwaves.example/run", it.getStringExtra("url"))
        }
    }

    @Test
    fun coverPictureOpensFullScreen() {
        newUser()
        // A post with one cover picture. The assertion below expects such a row to use the
        // LEFTTEXTRIGHTPIC layout, with the picture in iv_right.
        val post = createPost("带图的帖子", "covers" to "https://img.example/a.png")
        val a = open(MyPublishActivity::class.java)
        // Other posts may come before the new one, so the row is found by matching datas.id.
        waitFor { a.adapter.data.any { (it as ForumPostEntity).datas.id == post } }
        val row = a.adapter.data.indexOfFirst { (it as ForumPostEntity).datas.id == post }
        assertEquals(ForumPostEntity.LEFTTEXTRIGHTPIC, (a.adapter.data[row] as ForumPostEntity).type)
        a.findViewById<RecyclerView>(R.id.rc_my_publish).row(row).findViewById<ImageView>(R.id.iv_right).performClick()
        started().let {
            assertEquals(WavesPicturePreviewActivity::class.java.name, it.component!!.className)
            assertEquals(0, it.getIntExtra("position", -1))
        }
        // The picture list is checked by waiting rather than by an immediate assertion.
        waitFor { WaveViewModelManager.pictures.value == listOf("https://img.example/a.png") }
    }
}
