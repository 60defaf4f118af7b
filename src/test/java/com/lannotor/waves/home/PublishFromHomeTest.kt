/*
 * Robolectric tests of the publish button on Home. It opens a popup with a two-level list, first
 * categories or the school community, then sub-categories or schools, and a city picker. The
 * confirm button opens PublishActivity, and its extras carry the choices. A guest is sent to
 * login; a signed-in user without a confirmed school gets a dialog that leads to student
 * certification.
 */
package com.lannotor.waves.home

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.ui.MainActivity
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.mine.StudentCertificationActivity
import com.lannotor.waves.ui.publish.PublishActivity
import com.lannotor.waves.utils.PopUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import com.lannotor.waves.waitFor
import com.lannotor.waves.started
import com.lannotor.waves.settle
import com.lannotor.waves.row
import com.lannotor.waves.click

/** Publishing from home: the category (or school) popup, the city picker, the login and school checks. */
@RunWith(RobolectricTestRunner::class)
class PublishFromHomeTest {

    @Before
    fun setUp() = TestServer.ensure()

    /**
     * Set by publish() or by the test itself; the waits read home state through it.
     */
    private lateinit var a: MainActivity

    /** Taps publish on home; gives the publish popup once its first level is filled. */
    private fun publish(): View {
        a = openMain()
        a.home.requireView().click(R.id.iv_publish)
        // More than one row in the popup's list shows that its first level has loaded.
        waitFor { (popup().findViewById<RecyclerView>(R.id.rc)?.adapter?.itemCount ?: 0) > 1 }
        return popup()
    }

    @Test
    fun aCategoryAndSubCategoryInAnotherCity_openTheEditorWithThem() {
        // school = 1 confirms the user as a student of school 1, so the popup opens instead of the
        // certification dialog.
        appUser(school = 1)
        val pop = publish()
        val rc = pop.findViewById<RecyclerView>(R.id.rc)
        rc.row(1).performClick() // 留学生活 (0 is the school community)
        assertEquals("留学生活", pop.findViewById<TextView>(R.id.tv_1).text.toString())
        rc.row(0).performClick() // 租房
        assertEquals("租房", pop.findViewById<TextView>(R.id.tv_3).text.toString())

        pop.click(R.id.tv_current_city)
        val cities = PopUtils.popupWindow.contentView.findViewById<RecyclerView>(R.id.rl_right)
        waitFor { (cities.adapter?.itemCount ?: 0) > 1 }
        cities.row(1).performClick() // 上海
        assertEquals("中国 - 上海", pop.findViewById<TextView>(R.id.tv_current_city).text.toString())
        // Waits until home has taken the picked city and is no longer in its popup click state, so
        // that confirm sends city 102.
        waitFor { a.home.cityId == "102" && !a.home.isPopClick }

        pop.click(R.id.tv_confirm)
        val i = started(PublishActivity::class.java)
        // Type 1 is the category post: city 102, categories "1" and "11", and an empty school_id.
        assertEquals(1, i.getIntExtra("type", 0))
        assertEquals("102", i.getStringExtra("city_id"))
        assertEquals("1", i.getStringExtra("category_id_1"))
        assertEquals("11", i.getStringExtra("category_id_2"))
        assertEquals("", i.getStringExtra("school_id"))
    }

    @Test
    fun aSchool_opensTheEditorForIt() {
        appUser(school = 1)
        val pop = publish()
        val rc = pop.findViewById<RecyclerView>(R.id.rc)
        rc.row(0).performClick() // 学校社区: its schools
        rc.row(0).performClick() // 北京大学
        pop.click(R.id.tv_confirm)
        val i = started(PublishActivity::class.java)
        // Type 2 is the school post; school_id is the one picked, "1".
        assertEquals(2, i.getIntExtra("type", 0))
        assertEquals("1", i.getStringExtra("school_id"))
    }

    @Test
    fun aGuestIsSentToLogin_anUnverifiedStudentIsAskedToVerify() {
        a = openMain()
        a.home.requireView().click(R.id.iv_publish)
        started(LoginActivity::class.java)

        // No school is confirmed this time, so publishing asks for verification.
        appUser()
        a = openMain()
        a.home.requireView().click(R.id.iv_publish)
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Gives the dialog's button handler time to start the activity.
        settle(200)
        started(StudentCertificationActivity::class.java)
    }
}
