/*
 * Drives the settings screens under Robolectric against the TestServer. Each test opens
 * SettingActivity, or a screen that one of its rows starts, then clicks and types. It then checks
 * the screen, the stored preferences, toasts, or the records the server kept. setUp runs before
 * every test so the server is ready and a phone number is logged in; the feedback and password
 * tests reuse that number. Screens reached through openFromSettings are built from the very intent
 * SettingActivity started, so they get the same extras a user's tap would pass.
 */
package com.lannotor.waves.login

import android.app.Activity
import android.content.pm.PackageManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.socket.JWebSocketClient
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.setting.AboutUsActivity
import com.lannotor.waves.ui.setting.FeedbackActivity
import com.lannotor.waves.ui.setting.ModifyActivity
import com.lannotor.waves.ui.setting.PrivacySettingActivity
import com.lannotor.waves.ui.setting.SettingActivity
import com.lannotor.waves.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URI
import com.lannotor.waves.waitFor
import com.lannotor.waves.toast
import com.lannotor.waves.settle
import com.lannotor.waves.laidOut
import com.lannotor.waves.click
import com.lannotor.waves.networkDown

/** The settings screens, each opened as SettingActivity opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * The number each test's account is logged in with; feedback is sent from it and the password
     * change reads its SMS code.
     */
    private lateinit var phone: String

    @Before
    fun setUp() {
        // The server is made ready first, because the login on the next line and every test below
        // talk to it.
        TestServer.ensure()
        phone = loggedIn("set")
    }

    /**
     * setup() drives the activity through create, start and resume, so its views exist and its
     * first requests have started before it is returned.
     */
    private fun <T : Activity> open(c: Class<T>): T = Robolectric.buildActivity(c).setup().get()

    /** Opens the screen a settings row leads to. */
    private fun <T : Activity> openFromSettings(row: Int, c: Class<T>): T {
        val s = open(SettingActivity::class.java)
        s.click(row)
        // Reads the intent the click really started and checks its target class, so a row wired to
        // the wrong screen fails here rather than in a later lookup.
        val intent = shadowOf(s).nextStartedActivity
        assertEquals(c.name, intent.component!!.className)
        // The target is built with that same intent, carrying whatever extras SettingActivity put
        // on it.
        return Robolectric.buildActivity(c, intent).setup().get()
    }

    @Test
    fun clearCacheEmptiesTheCacheFolder() {
        // An 8192-byte file makes the cache folder non-empty, so the size shown before clearing
        // cannot already read 0K.
        File(RuntimeEnvironment.getApplication().cacheDir, "junk.bin").writeBytes(ByteArray(8192))
        val s = open(SettingActivity::class.java)
        assertNotEquals("0K", s.text(R.id.tv_cache))
        // Clearing must delete the files and also refresh the label, which is read right after the
        // click with no wait.
        s.click(R.id.t3)
        assertEquals("0K", s.text(R.id.tv_cache))
    }

    @Test
    fun logOutForgetsTheUserAndClosesTheSocket() {
        // A fresh LiveData, so the value checked below can only come from this logout and not from
        // an earlier test.
        UserInfoManager.jumpInfo = androidx.lifecycle.MutableLiveData()
        // A real connected socket installed as App.client, so logout has an open connection to
        // close.
        val socket = JWebSocketClient(URI.create(WavesConstant.WSBASEURL)).apply { connectBlocking() }
        App.client = socket
        val s = open(SettingActivity::class.java)
        s.click(R.id.tv_logout)
        // Logout finishes the screen asynchronously, so the checks wait until it is finishing.
        waitFor { s.isFinishing }
        assertEquals("", SPUtils.getInstance().getString(WavesConstant.TOKEN))
        assertEquals("", SPUtils.getInstance().getString(WavesConstant.USERID))
        // jumpInfo was replaced above, so this 0 can only have been posted by the logout.
        assertEquals(0, UserInfoManager.jumpInfo.value)
        // The socket closes on its own thread, hence the wait.
        waitFor { socket.isClosed }
    }

    @Test
    fun aboutUsShowsTheCompany() {
        val a = openFromSettings(R.id.t1, AboutUsActivity::class.java)
        // The details load after the screen opens, so the test waits for the name before checking
        // the other fields.
        waitFor { a.text(R.id.tv_name) == "小浪花" }
        assertEquals("4000000000", a.text(R.id.tv_tel))
        assertEquals("小浪花为留学生提供校园社区、二手市场和树洞服务。", a.text(R.id.t4))
        assertEquals("service@smallwaves.example", a.text(R.id.tv_email))
        // Clicking fl finishes the screen.
        a.click(R.id.fl)
        assertEquals(true, a.isFinishing)
    }

    @Test
    fun feedbackIsSentWithItsScreenshots_notWithoutOne() {
        val f = openFromSettings(R.id.t2, FeedbackActivity::class.java)
        // refused for good (the phone then answers at once): not asked again
        val asked = shadowOf(f).lastRequestedPermission
        // Answers request code 1 with a denial for every entry in the screen's permissions array.
        f.onRequestPermissionsResult(1, f.permissions, IntArray(f.permissions.size) { PackageManager.PERMISSION_DENIED })
        // assertSame shows no new request was made after the denial.
        assertSame(asked, shadowOf(f).lastRequestedPermission)
        f.type(R.id.et_mobile, phone)
        f.type(R.id.et_content, "闪退了")
        // Phone number and text alone are refused: at least one screenshot is required.
        f.click(R.id.tv_commit)
        assertEquals("请上传问题截图", toast())
        // Each round taps the photo list's add cell, which starts an activity for a result, then
        // returns a picture with RESULT_OK; two rounds give the counter (2/9).
        repeat(2) {
            laidOut(f.findViewById<RecyclerView>(R.id.rc_photo)).findViewById<android.view.View>(R.id.add).performClick()
            shadowOf(f).receiveResult(shadowOf(f).nextStartedActivityForResult.intent, Activity.RESULT_OK, pictureResult())
        }
        assertEquals("(2/9)", f.text(R.id.t4))
        // Counting the server's feedback records first lets the test pick out just the one this
        // submit adds.
        val before = TestServer.server.feedback.size
        f.click(R.id.tv_commit)
        waitFor { f.isFinishing }
        // single() fails if the submit produced zero records or several.
        val sent = TestServer.server.feedback.drop(before).single()
        assertEquals("闪退了", sent["content"])
        // images is a comma-separated list, one entry per screenshot, so two pictures give two
        // parts.
        assertEquals(2, sent["images"]!!.split(",").size)
    }

    @Test
    fun withoutANetworkFeedbackSaysSoAndPrivacySwitchesStay() {
        val f = openFromSettings(R.id.t2, FeedbackActivity::class.java)
        f.type(R.id.et_mobile, phone)
        f.type(R.id.et_content, "闪退了")
        laidOut(f.findViewById<RecyclerView>(R.id.rc_photo)).findViewById<android.view.View>(R.id.add).performClick()
        shadowOf(f).receiveResult(shadowOf(f).nextStartedActivityForResult.intent, Activity.RESULT_OK, pictureResult())
        // The network goes down only after the picture is attached, so the failure hits the submit
        // itself.
        networkDown()
        f.click(R.id.tv_commit)
        waitFor { toast() == "反馈失败" }
        // A failed submit keeps the screen open.
        assertFalse(f.isFinishing)
        val p = open(PrivacySettingActivity::class.java)
        settle()
        // With the network still down, tapping the privacy switches must not crash, and the
        // visibility label stays empty.
        listOf(R.id.iv_switch, R.id.switch_check_my, R.id.switch_not_friend).forEach { p.click(it) }
        assertEquals("", p.text(R.id.t_persion))
    }

    @Test
    fun privacySwitchesAreSavedOnTheServer() {
        val p = openFromSettings(R.id.t4, PrivacySettingActivity::class.java)
        // The label fills in once the user's settings have arrived, so userinfo is read only after
        // that.
        waitFor { p.text(R.id.t_persion).isNotEmpty() }
        val before = p.userinfo.post_show
        p.click(R.id.iv_switch)
        p.click(R.id.switch_check_my)
        p.click(R.id.t1)
        // Picks index 2 in the dialog that t1 opens; the label then reads the chosen option.
        pickInDialog(2)
        assertEquals("仅好友", p.text(R.id.t_persion))
        // The save requests are let finish, then a new screen reloads the settings, so its values
        // prove they were stored and not just shown.
        settle()
        val again = open(PrivacySettingActivity::class.java)
        waitFor { again.text(R.id.t_persion) == "仅好友" }
        // post_show flips between 0 and 1, so after one tap the stored value is 1 - before: 0
        // becomes 1 and 1 becomes 0.
        assertEquals(1 - before, again.userinfo.post_show)
        // comment_show is compared with what the first screen holds after its taps, not with a
        // fixed value.
        assertEquals(p.userinfo.comment_show, again.userinfo.comment_show)
    }

    @Test
    fun changePasswordBySms_thenLogInAgain() {
        val m = openFromSettings(R.id.t5, ModifyActivity::class.java)
        // A six-character password is refused before any code is requested.
        m.type(R.id.et_new, "short1")
        m.click(R.id.tv_sure)
        assertEquals("密码为8-20位", toast())
        m.type(R.id.et_new, "new12345")
        m.click(R.id.tv_get_code)
        // The code comes from the server's record of SMS codes for this phone, which exists only
        // once the request has reached it.
        waitFor { TestServer.server.lastSmsCode(phone) != null }
        m.type(R.id.et_verity, TestServer.server.lastSmsCode(phone)!!)
        m.click(R.id.tv_sure)
        waitFor { m.isFinishing }
        // Success finishes the screen and starts LoginActivity; logging in with the new password
        // then shows the server stored it.
        assertEquals(LoginActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
        TestServer.login(phone, "new12345")
    }
}
