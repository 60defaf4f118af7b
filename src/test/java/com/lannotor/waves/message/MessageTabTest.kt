/*
 * Robolectric tests drive the Message tab against TestServer. Each test starts from
 * freshSocketState and creates users, and another user's peer connection sends messages before the
 * tab is opened. The tests then check the notice and message pages, the unread badge, the screens
 * that row taps start, and deletes. Socket replies arrive off the test thread, so checks poll app
 * state with waitFor instead of asserting at once. Started screens are read back from the
 * Robolectric shadow of the activity.
 */
package com.lannotor.waves.message

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.ui.message.ChartActivity_
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lannotor.waves.waitFor
import com.lannotor.waves.settle
import com.google.gson.Gson
import com.lannotor.waves.entity.Userinfo
import com.lannotor.waves.manager.UserInfoManager
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.lannotor.waves.click

/** The Message tab: its two pages, the unread badge and the conversations, fed by the stand-in's socket. */
@RunWith(RobolectricTestRunner::class)
class MessageTabTest {
    /**
     * Runs freshSocketState before each test, so waits on App.client and row counts see only this
     * test's connections and messages.
     */
    @Before
    fun setUp() = freshSocketState()

    @Test
    fun restartedAppWithSavedLoginShowsTheUnreadBadgeAndBothPages() {
        val me = User("tab")
        val b = User("bob")
        TestServer.login(me.mobile, "pw123456")          // a restarted app: no socket, only the saved login
        // Bob sends one message and closes his connection before the app starts. The badge of 1
        // can therefore only come from what the app loads once it reconnects.
        b.peer().run { say(me, "hello"); close() }
        (RuntimeEnvironment.getApplication() as App).onCreate()
        waitFor { App.client?.isOpen == true }
        val a = openMessageTab()
        val badge = a.findViewById<TextView>(R.id.tv_count)
        waitFor { badge.visibility == View.VISIBLE && badge.text == "1" }
        val vp = a.findViewById<ViewPager2>(R.id.vp)
        // Page 0, the notices, shows first. Tapping tv_message moves to page 1 and shows the v2
        // indicator, and tapping tv_notice returns to page 0.
        assertEquals(0, vp.currentItem)
        a.findViewById<View>(R.id.tv_message).performClick()
        assertEquals(1, vp.currentItem)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.v2).visibility)
        a.findViewById<View>(R.id.tv_notice).performClick()
        assertEquals(0, vp.currentItem)
    }

    /**
     * Shared setup puts me in the app and has other send a text, then a type 2 message, then
     * close. It opens the messages page and waits for exactly one row, because both messages come
     * from one partner.
     */
    private fun conversations(me: User, other: User): View {
        me.inApp()
        other.peer().run { say(me, "hi there"); say(me, "http://127.0.0.1:18080/uploads/1.png", 2); close() }
        val a = openMessageTab()
        a.findViewById<View>(R.id.tv_message).performClick()
        waitFor { a.rows(R.id.rc_message) == 1 }
        return a
    }

    @Test
    fun aConversationShowsItsPartnerAndOpensAfterBeingMarkedRead() {
        val me = User("reader")
        val b = User("writer")
        val a = conversations(me, b)
        val row = a.row(R.id.rc_message, 0)
        assertEquals("writer", row.text(R.id.tv_name))
        // The last message has type 2, so the row shows the image label instead of the URL. The
        // unread count is 2, one for each message.
        assertEquals("图片", row.text(R.id.tv_content))
        assertEquals("2", row.text(R.id.mTvCount))
        // Tapping the row starts the chat screen with the partner's nickname and id as string
        // extras, so the id is compared as text.
        row.click(R.id.rl)
        val chat = shadowOf(a.activity).nextStartedActivity
        assertEquals(ChartActivity_::class.java.name, chat.component!!.className)
        assertEquals("writer", chat.getStringExtra("nick_name"))
        assertEquals("${b.id}", chat.getStringExtra("to_user_id"))
        // The row is looked up again because the list is rebound when the server sends the new
        // list.
        val count = a.row(R.id.rc_message, 0).findViewById<View>(R.id.mTvCount)
        waitFor { count.visibility != View.VISIBLE }     // message_read reached the server, which sent the new list
    }

    @Test
    fun deletingAConversationRemovesItsRow() {
        val me = User("deleter")
        val a = conversations(me, User("gone"))
        a.row(R.id.rc_message, 0).click(R.id.ll_delete)
        waitFor { a.rows(R.id.rc_message) == 0 }
        // A fresh peer of me asks the server for the list directly. This proves the delete reached
        // the server, not only the adapter.
        val p = me.peer()
        p.send("[\"message_list\",{\"user_id\":\"${me.id}\"}]")
        assertEquals(0, p.next("message_list").getAsJsonArray("data").size())
    }

    @Test
    fun aDeleteTappedTwiceRemovesOnlyItsConversation() {
        val me = User("twice").inApp()
        listOf(User("first"), User("second")).forEach { it.peer().run { say(me, "hi"); close() } }
        val a = openMessageTab()
        a.findViewById<View>(R.id.tv_message).performClick()
        waitFor { a.rows(R.id.rc_message) == 2 }
        // The surviving row's name is read before the delete, so it can be matched afterwards.
        val other = a.row(R.id.rc_message, 1).text(R.id.tv_name)
        // Two taps on the same delete target must remove one conversation only. settle lets both
        // requests and any list update finish before counting.
        a.row(R.id.rc_message, 0).run { click(R.id.ll_delete); click(R.id.ll_delete) }
        settle()
        assertEquals(1, a.rows(R.id.rc_message))
        assertEquals(other, a.row(R.id.rc_message, 0).text(R.id.tv_name))
    }

    @Test
    fun withTheChatServerUnreachableALoginGoesOnAndTheSocketComesBackWithIt() {
        val me = User("offline")
        // The app socket is closed first, so the later wait can pass only on a reconnect.
        closeAppSocket()
        val ws = System.getProperty("waves.ws", "ws://127.0.0.1:18081")
        // The address is swapped only around saveUser, so the first connect fails. The finally
        // block restores the working address before any retry.
        System.setProperty("waves.ws", "ws://127.0.0.1:1")      // nothing listens there
        try {
            // saveUser runs on its own thread with a 10-second limit. A login that blocks on the
            // dead address then fails the test by timeout instead of hanging it.
            Executors.newSingleThreadExecutor().submit { UserInfoManager.saveUser(Gson().fromJson(me.info, Userinfo::class.java)) }
                .get(10, TimeUnit.SECONDS)
        } finally {
            System.setProperty("waves.ws", ws)
        }
        waitFor { App.client?.isOpen == true }
    }

    @Test
    fun theAvatarOfAConversationOpensThePartnersProfile() {
        val me = User("looker")
        val b = User("seen")
        val a = conversations(me, b)
        // The avatar starts the profile screen with the partner id as an Int extra, unlike the
        // chat screen's string id.
        a.row(R.id.rc_message, 0).click(R.id.iv)
        val profile = shadowOf(a.activity).nextStartedActivity
        assertEquals(OtherPersonalCenterActivity::class.java.name, profile.component!!.className)
        assertEquals(b.id, profile.getIntExtra("id", 0))
    }
}
