/*
 * Robolectric tests of the two ways to start a post: the R.id.iv_publish popup on the forum tab
 * and the R.id.fab button of SchoolForumActivity. A guest is sent to LoginActivity, and a user
 * without student verification gets a dialog that leads to StudentCertificationActivity. A
 * verified user reaches PublishActivity, whose Intent extras (type, category ids, school id, city
 * id) are checked against what was picked. setUp starts in 北京 ("101"), so picking 上海 in the first
 * test is a real change of city.
 */
package com.lannotor.waves.forum

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.row
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.ui.forum.ForumFragment
import com.lannotor.waves.ui.forum.SchoolForumActivity
import com.lannotor.waves.ui.forum.SelectPotionRightAdapter
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.mine.StudentCertificationActivity
import com.lannotor.waves.ui.publish.PublishActivity
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.widget.xrichtext.RichTextEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.lannotor.waves.waitFor
import com.lannotor.waves.startedClass
import com.lannotor.waves.started
import com.lannotor.waves.createPost
import com.lannotor.waves.settle

/** Starting a post from the forum tab and from a school's forum, after the login and school checks. */
@RunWith(RobolectricTestRunner::class)
class ForumPublishTest {
    @Before
    fun setUp() {
        TestServer.ensure()
        resetShared()
        App.province = "中国"; App.city = "北京"; App.cityId = "101"
    }

    /**
     * The popup is read from Robolectric's latest popup window instead of PopUtils, so only the
     * popup that this tap opened is looked at.
     */
    private fun publishPopup(f: ForumFragment): View {
        f.requireView().findViewById<View>(R.id.iv_publish).performClick()
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    /**
     * The default id "4" is the school whose forum the other tests check.
     */
    private fun openSchool(id: String = "4"): SchoolForumActivity =
        Robolectric.buildActivity(SchoolForumActivity::class.java, Intent().putExtra("school_id", id)).setup().get()

    @Test
    fun verifiedStudentPicksSchoolOrCategoryThenPublishes() {
        signIn()
        val f = openForum()
        // the city picked on the forum tab brings its schools
        f.requireView().findViewById<View>(R.id.tv_location).performClick()
        val right = PopUtils.popupWindow.contentView.findViewById<RecyclerView>(R.id.rl_right)
        waitFor { (right.adapter as SelectPotionRightAdapter).data.any { it.name == "上海" } }
        right.row((right.adapter as SelectPotionRightAdapter).data.indexOfFirst { it.name == "上海" }).performClick()
        // The switch to 上海 counts as done when its three schools are in f.son.
        waitFor { App.cityId == "102" && f.son.size == 3 }

        var pop = publishPopup(f)
        // The header joins province and city as "中国 - 上海".
        assertEquals("中国 - 上海", pop.findViewById<TextView>(R.id.tv_current_city).text.toString())
        val rc = pop.findViewById<RecyclerView>(R.id.rc)
        // Row 0 leads to the school choice. After it, f.son lists the three schools in order, and
        // row 1, 上海交通大学, becomes school "5".
        rc.row(0).performClick()
        settle()
        assertEquals(listOf("复旦大学", "上海交通大学", "同济大学"), f.son.map { it.name })
        rc.row(1).performClick()
        pop.findViewById<View>(R.id.tv_confirm).performClick()
        var i = started()
        assertEquals(PublishActivity::class.java.name, i.component!!.className)
        // School posts go out with type 1, category_id_1 "-1", an empty category_id_2, the chosen
        // school "5" and the city "102".
        assertEquals(listOf(1, "-1", "", "5", "102"), listOf(i.getIntExtra("type", 0), i.getStringExtra("category_id_1"), i.getStringExtra("category_id_2"), i.getStringExtra("school_id"), i.getStringExtra("city_id")))
        // A post created with those same values must appear in school 5's forum.
        createPost("交大自习室", "type" to 1, "category_id_1" to -1, "school_id" to 5)     // published with those extras, it is listed in that school's forum
        openSchool("5").let { s -> waitFor { s.adapter.data.any { it.datas.name == "交大自习室" } } }

        // on a category's tab the popup opens on that category's sub-categories
        val tab = f.topadapter.data.indexOfFirst { (it as CategoryEntity.Category).name == "学习交流" }
        f.requireView().findViewById<RecyclerView>(R.id.rc_top).row(tab).performClick()
        pop = publishPopup(f)
        // The category tab is preselected as level 1; row 1 of the popup's list picks 考试 as level
        // 3.
        assertEquals("学习交流", pop.findViewById<TextView>(R.id.tv_1).text.toString())
        pop.findViewById<RecyclerView>(R.id.rc).row(1).performClick()
        assertEquals("考试", pop.findViewById<TextView>(R.id.tv_3).text.toString())
        pop.findViewById<View>(R.id.tv_confirm).performClick()
        i = started()
        // A category post carries the ids "2" and "22" and an empty school_id.
        assertEquals(listOf("2", "22", ""), listOf(i.getStringExtra("category_id_1"), i.getStringExtra("category_id_2"), i.getStringExtra("school_id")))

        openSchool().findViewById<View>(R.id.fab).performClick()
        i = started()
        // The school forum's button starts a type-2 post for its own school, "4".
        assertEquals(listOf(PublishActivity::class.java.name, 2, "4"), listOf(i.component!!.className, i.getIntExtra("type", 0), i.getStringExtra("school_id")))
        // the editor opens from there; the post goes to that school's forum
        val p = Robolectric.buildActivity(PublishActivity::class.java, i).setup().get()
        // The nanoTime suffix keeps the title unique, so the server check below finds only this
        // run's post.
        p.findViewById<EditText>(R.id.et_title).setText("校园新帖${System.nanoTime()}")
        p.findViewById<RichTextEditor>(R.id.et_new_content).lastFocusEdit.append("正文")
        p.findViewById<View>(R.id.tv_publish).performClick()
        // The activity finishing after R.id.tv_publish is taken as a sign that publishing is done.
        waitFor { p.isFinishing }
        // The school's list is fetched from the server directly, without a token, using type "4"
        // and school_id "4".
        val school = TestServer.call("api/forum/list", "type" to "4", "school_id" to "4").getAsJsonObject("posts_list").getAsJsonArray("data")
        assertTrue(school.any { it.asJsonObject.get("name").asString == p.findViewById<EditText>(R.id.et_title).text.toString() })
    }

    @Test
    fun guestIsSentToLogin() {
        // With the token, user id and school id blanked, both entry points must go to
        // LoginActivity.
        signOut()
        openForum().requireView().findViewById<View>(R.id.iv_publish).performClick()
        assertEquals(LoginActivity::class.java.name, startedClass())
        openSchool().findViewById<View>(R.id.fab).performClick()
        assertEquals(LoginActivity::class.java.name, startedClass())
    }

    @Test
    fun unverifiedStudentIsAskedToVerifyFirst() {
        signIn(verified = false)
        val f = openForum()
        f.requireView().findViewById<View>(R.id.iv_publish).performClick()
        // The first entry is an empty action, because the forum tab's tap has already happened
        // just before the loop; the second taps the school forum's button. Each pass checks the
        // same dialog and its positive button.
        for (confirm in listOf<() -> Unit>({}, { openSchool().findViewById<View>(R.id.fab).performClick() })) {
            confirm()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("认证学生身份后才可以发布、评论和提及，是否去认证？", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // A short settle lets the positive button's navigation run before the started activity
            // is read.
            settle(100)
            assertEquals(StudentCertificationActivity::class.java.name, startedClass())
        }
    }
}
