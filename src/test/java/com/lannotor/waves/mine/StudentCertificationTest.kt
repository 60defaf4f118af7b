/*
 * Robolectric tests of the student certification screen. Submitting needs a school and then a
 * major. A successful submit sends the record to the server and saves the school id in SPUtils.
 * Opening the screen again shows the saved record locked, and changing the school empties the
 * major. Each test starts with newUser() and then drives the activity through clicks. Before
 * touching the school and major TagFlowLayout children, a test waits for the activity's schoolData
 * and tecData lists to fill.
 */
package com.lannotor.waves.mine

import android.widget.EditText
import android.widget.TextView
import org.robolectric.RobolectricTestRunner
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.mine.StudentCertificationActivity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.widget.flow.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.lannotor.waves.waitFor
import com.lannotor.waves.toast
import com.lannotor.waves.started

@RunWith(RobolectricTestRunner::class)
class StudentCertificationTest {
    @Before
    fun up() = TestServer.ensure()

    /**
     * Reads a TextView's text by id, so the picked school and major labels can be compared as
     * plain strings.
     */
    private fun StudentCertificationActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun submitWithSchoolAndMajorThenSeeTheRecord() {
        newUser()
        val a = open(StudentCertificationActivity::class.java)
        // Both lists must hold data before the pickers are opened; clicking getChildAt(0) on an
        // empty TagFlowLayout would have no row to click.
        waitFor { a.schoolData.isNotEmpty() && a.tecData.isNotEmpty() }
        a.findViewById<EditText>(R.id.et_name).setText("李四")
        a.findViewById<TextView>(R.id.tv_commit).performClick()
        // A name with no school is refused with this toast, and the school check comes before any
        // major check.
        assertEquals("请选择学校", toast())

        val school = a.schoolData[0]
        a.findViewById<TextView>(R.id.tv_select_school).performClick()
        a.findViewById<TagFlowLayout>(R.id.rc_select_school).getChildAt(0).performClick()
        // The label must show the picked school's name, and tecData must be non-empty again,
        // before the major picker is used.
        waitFor { a.text(R.id.tv_select_school) == school.name && a.tecData.isNotEmpty() }
        a.findViewById<TextView>(R.id.et_zhuanye).performClick()
        a.findViewById<TagFlowLayout>(R.id.rc_select_tec).getChildAt(0).performClick()
        // The major is read back from the label rather than from tecData, so the server check
        // below compares against whatever the first row put on screen.
        val major = a.text(R.id.et_zhuanye)
        a.findViewById<EditText>(R.id.et_no).setText("S2020001")
        a.findViewById<TextView>(R.id.tv_commit).performClick()
        waitFor { a.isFinishing }
        // A successful submit finishes the activity and stores the chosen school's numeric id in
        // preferences as a string.
        assertEquals("${school.id}", SPUtils.getInstance().getString(WavesConstant.SCHOOLID))
        val record = listOn("api/school/student").getAsJsonObject("student")
        assertEquals(listOf("李四", major, "S2020001"), listOf("name", "major", "no").map { record.get(it).asString })

        // On a second opening for the same user, the commit button reads '重新认证', the school label
        // holds the earlier choice and the name field is disabled.
        val again = open(StudentCertificationActivity::class.java)
        waitFor { again.text(R.id.tv_commit) == "重新认证" }
        assertEquals(school.name, again.text(R.id.tv_select_school))
        assertTrue(!again.findViewById<EditText>(R.id.et_name).isEnabled)
    }

    @Test
    fun anotherSchoolClearsTheMajorPickedBefore() {
        newUser()
        val a = open(StudentCertificationActivity::class.java)
        // Two schools are needed so that the test can switch from the first to the second.
        waitFor { a.schoolData.size > 1 && a.tecData.isNotEmpty() }
        a.findViewById<EditText>(R.id.et_name).setText("李四")
        a.findViewById<EditText>(R.id.et_no).setText("S2020002")
        val schools = a.findViewById<TagFlowLayout>(R.id.rc_select_school)
        a.findViewById<TextView>(R.id.tv_select_school).performClick()
        schools.getChildAt(0).performClick()
        a.findViewById<TextView>(R.id.et_zhuanye).performClick()
        a.findViewById<TagFlowLayout>(R.id.rc_select_tec).getChildAt(0).performClick()
        a.findViewById<TextView>(R.id.tv_select_school).performClick()
        schools.getChildAt(1).performClick()
        // Switching schools sets the new school's name and clears the major label to an empty
        // string, so the commit below fails on the major check.
        assertEquals(a.schoolData[1].name to "", a.text(R.id.tv_select_school) to a.text(R.id.et_zhuanye))
        a.findViewById<TextView>(R.id.tv_commit).performClick()
        assertEquals("请选择专业", toast())
    }

    @Test
    fun verifySchoolFromAnotherScreenOpensCertification() {
        newUser()
        open(WebViewActivity::class.java)
        // verifySchool() called while another activity is in front must start the certification
        // screen.
        UserInfoManager.verifySchool()
        assertEquals(StudentCertificationActivity::class.java.name, started().component!!.className)
    }
}
