package com.lannotor.waves.widget

import android.app.Activity
import com.lannotor.waves.bean.TouPiaoBean
import com.lannotor.waves.widget.xrichtext.RichTextEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Publishing numbers the votes by their place in buildEditData and by the order of `votes`. */
@RunWith(RobolectricTestRunner::class)
class RichTextEditorTest {

    private fun RichTextEditor.blocks() = buildEditData().map {
        when {
            it.imagePath.isNotEmpty() -> "img:" + it.imagePath + (if (it.isGallery) "*" else "")
            it.inputStr.isNotEmpty() -> "text:" + it.inputStr
            else -> "vote"
        }
    }

    @Test
    fun buildEditDataKeepsTextsImagesAndVotesInScreenOrder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val editor = RichTextEditor(activity)
        activity.setContentView(editor)
        assertTrue(editor.buildEditData().isEmpty())

        val first = editor.lastFocusEdit!!
        first.setText("开头结尾")
        first.setSelection(2)
        editor.insertImage("/sdcard/a.jpg")
        val lunch = TouPiaoBean("午饭", 1, arrayListOf("面", "饭"))
        editor.insertVote(lunch)
        // a vote put later, but higher up in the text, comes first
        first.requestFocus()
        first.setSelection(2)
        val sport = TouPiaoBean("运动", 2, arrayListOf("跑步", "游泳"))
        editor.insertVote(sport)
        editor.addImageViewAtIndexOne(editor.lastIndex, "https://img.example/c.jpg", true)

        assertEquals(
            listOf("text:开头", "vote", "img:/sdcard/a.jpg", "vote", "text:结尾", "img:https://img.example/c.jpg*"),
            editor.blocks()
        )
        assertEquals(listOf(sport, lunch), editor.votes.values.toList())
    }
}
