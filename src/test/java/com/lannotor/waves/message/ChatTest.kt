/*
 * Runs the chat screen ChartActivity_ under Robolectric while a second user talks to it over his
 * own socket. The app's user is logged in through inApp, which opens App.client, and bob's Peer
 * both sends messages and reads what the app sends. Before each test the socket and the shared
 * LiveData are reset, so nothing left by an earlier test reaches the screen; after each test bob's
 * socket is closed. Most tests start the screen with openChat, which returns once its history
 * request has finished. They then act through views, rows and menus, and check datas, the frames
 * bob receives, started intents, and the server's state.
 */
package com.lannotor.waves.message

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.message.ChartActivity_
import com.lannotor.waves.ui.message.ChartEntity_
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.ui.setting.FeedbackActivity
import com.lannotor.waves.utils.AudioRecoderUtils
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.widget.PlayRecorderMeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.qcloud.tim.uikit.component.face.Emoji
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.io.File
import java.io.IOException
import com.lannotor.waves.pull
import com.lannotor.waves.waitFor
import com.lannotor.waves.settle
import com.lannotor.waves.picture
import com.lannotor.waves.click
import com.lannotor.waves.toast

/** The chat screen (ChartActivity_) between the app's user and a second user on the stand-in's socket. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * The app's logged-in user, the partner and the partner's socket; all three are rebuilt before
     * every test.
     */
    private lateinit var me: User
    private lateinit var bob: User
    private lateinit var peer: Peer

    @Before
    fun setUp() {
        // Runs before inApp: it closes any socket still open and replaces the LiveData a previous
        // test's socket may have filled.
        freshSocketState()
        me = User("me").inApp()
        bob = User("bob")
        // The peer connects at once, so whatever bob says is delivered while the screen is open.
        peer = bob.peer()
    }

    @After
    fun tearDown() = peer.close()

    /**
     * Row contents in display order, the form most checks compare against.
     */
    private fun contents(a: ChartActivity_) = a.datas.map { it.data.content }

    /**
     * Sends through the screen's own input and button, so the screen builds and sends the message
     * itself.
     */
    private fun type(a: Activity, text: String) {
        a.findViewById<EditText>(R.id.chat_message_input).setText(text)
        a.findViewById<View>(R.id.send_btn).performClick()
    }

    @Test
    fun historyShowsAndIncomingMessagesArriveLive() {
        // Both are said before the screen opens, so they can only appear through the history
        // request.
        peer.say(me, "earliest")
        peer.say(me, "earlier")
        val a = openChat(bob)
        waitFor { contents(a) == listOf("earliest", "earlier") }
        assertEquals("bob", a.findViewById<TextView>(R.id.tv_title).text.toString())
        a.findViewById<SmartRefreshLayout>(R.id.refresh).pull()
        assertEquals(1, a.page)     // the history is one page: a pull asks for no older one
        peer.say(me, "just now")
        waitFor { contents(a) == listOf("earliest", "earlier", "just now") }
        // Row 2 is the live message, read once it is laid out and bound.
        assertEquals("just now", a.row(R.id.rc_chart, 2).text(R.id.tv_text))
        // The incoming text must use the NOMETEXT item type.
        assertEquals(ChartEntity_.NOMETEXT, a.datas[2].itemType)
        // several that arrive before the screen runs again: each one shows
        repeat(3) { peer.say(me, "together $it", confirmed = false) }
        // Unconfirmed sends return at once, so all three frames can reach the app before its main
        // looper runs again; the sleep lets them pile up, and a count of 6 shows none replaced
        // another.
        Thread.sleep(500)
        waitFor { contents(a).size == 6 }
    }

    @Test
    fun aMessageFromAnotherConversationIsNotShown() {
        val a = openChat(bob)
        // carol's message is also addressed to the app's user, so it reaches the shared receive
        // LiveData; waiting for it there proves it was delivered.
        User("carol").peer().run { say(me, "not for this chat"); close() }
        waitFor { WaveViewModelManager.messageReceiveLiveData.value?.contains("not for this chat") == true }
        // The extra settle gives the screen time to act on the message before the list is checked
        // to be empty.
        settle(300)
        assertEquals(listOf<String>(), contents(a))
        // A message from bob afterwards still shows, so the empty list was filtering, not a screen
        // that had stopped listening.
        peer.say(me, "for this chat")
        waitFor { contents(a) == listOf("for this chat") }
    }

    @Test
    fun textWithAFaceReachesThePeer() {
        val a = openChat(bob)
        a.findViewById<View>(R.id.face_btn).performClick()
        settle(300)
        // The face button fills more_groups with a grid; clicking item 0 inserts that emoji's
        // filter text into the input.
        val faces = a.findViewById<FrameLayout>(R.id.more_groups).getChildAt(0) as GridView
        faces.performItemClick(null, 0, 0)
        val input = a.findViewById<EditText>(R.id.chat_message_input)
        val face = (faces.adapter.getItem(0) as Emoji).filter
        input.append(" hi")
        a.findViewById<View>(R.id.send_btn).performClick()
        // bob receives the face text followed by the appended text, unchanged.
        assertEquals("$face hi", peer.next("message").getAsJsonObject("data").get("content").asString)
        assertEquals(listOf("$face hi"), contents(a))
        // Sending clears the input.
        assertEquals("", input.text.toString())
    }

    @Test
    fun aSentMessageTakesTheIdTheServerConfirms() {
        val a = openChat(bob)
        type(a, "confirm me")
        // The row holds an id of its own before the server has answered.
        val tmp = a.datas[0].data.id
        // The server's id reaches bob in the message frame, and the app's row must take that same
        // id once the confirmation arrives.
        val id = peer.next("message").getAsJsonObject("data").get("id").asString
        waitFor { a.datas[0].data.id == id }
        assertNotEquals(tmp, id)
    }

    @Test
    fun aPictureIsUploadedThenSent() {
        val a = openChat(bob)
        a.findViewById<View>(R.id.more_btn).performClick()
        // more_btn starts a content picker for a result; the test answers it with a file Uri.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val png = picture()
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        val got = peer.next("message").getAsJsonObject("data")
        // Type 2 is an image, and its content is a URL on the waves.server address, so the upload
        // finished before the send.
        assertEquals(2, got.get("type").asInt)
        val url = got.get("content").asString
        assertTrue(url, url.startsWith(System.getProperty("waves.server")!!))
        // MEIMAGE is the item type of the app user's own image row.
        waitFor { a.datas.map { it.itemType } == listOf(ChartEntity_.MEIMAGE) }
        // a picture that can no longer be read: its upload fails, nothing is sent and the screen says so
        a.findViewById<View>(R.id.more_btn).performClick()
        // The file is deleted before it is handed back, so reading it for upload fails.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picture().apply { delete() })))
        waitFor { toast() == "发送失败" }
        // The failed picture adds no row.
        assertEquals(listOf(ChartEntity_.MEIMAGE), a.datas.map { it.itemType })
    }

    @Test
    fun aPictureOpensFullScreen() {
        // Type 2 makes this history message an image row pointing at that URL.
        peer.say(me, "http://127.0.0.1:18080/uploads/x.png", 2)
        val a = openChat(bob)
        // Tapping the image starts the preview at position 0 and sets the shared pictures LiveData
        // to the chat's image URLs.
        a.row(R.id.rc_chart, 0).click(R.id.image)
        val preview = shadowOf(a).nextStartedActivity
        assertEquals(WavesPicturePreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(0, preview.getIntExtra("position", -1))
        waitFor { WaveViewModelManager.pictures.value == arrayListOf("http://127.0.0.1:18080/uploads/x.png") }
    }

    @Test
    fun avatarsOpenTheProfiles() {
        peer.say(me, "hey")
        val a = openChat(bob)
        // The partner's avatar opens the other user's profile, with bob's id as a string extra.
        a.row(R.id.rc_chart, 0).click(R.id.civ_image)
        val other = shadowOf(a).nextStartedActivity
        assertEquals(OtherPersonalCenterActivity::class.java.name, other.component!!.className)
        assertEquals("${bob.id}", other.getStringExtra("id"))
        // The app user's own row, added by typing, opens the self profile instead.
        type(a, "mine")
        a.row(R.id.rc_chart, 1).click(R.id.civ_image)
        assertEquals(SelfPersonalCenterActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun aVoiceMessageIsRecordedAndSentButNotAShortOne() {
        val a = openChat(bob)
        // The switch shows the hold-to-talk button; layOut gives it a size so the touch points
        // fall inside it.
        a.findViewById<View>(R.id.voice_input_switch).performClick()
        val hold = a.findViewById<TextView>(R.id.chat_voice_input)
        assertEquals(View.VISIBLE, hold.visibility)
        a.layOut()
        // Touches at x 5; y defaults to 5, inside the button, while a negative y puts the finger
        // above it.
        fun touch(action: Int, y: Float = 5f) = hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, y, 0))
        touch(MotionEvent.ACTION_DOWN)
        Thread.sleep(50)
        // A 50 ms press is too short: an alarm dialog shows instead of a send.
        touch(MotionEvent.ACTION_UP)
        assertEquals("录音太短了", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_alarm_text).text.toString())
        touch(MotionEvent.ACTION_DOWN)
        // A new press shows the recording panel.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_record).visibility)
        // Writes 2048 bytes to the recorder's private filePath, reached through reflection.
        fun recorded() = File(AudioRecoderUtils::class.java.getDeclaredField("filePath").apply { isAccessible = true }.get(a.mAudioRecoderUtils) as String)
            .writeBytes(ByteArray(2048))      // what the microphone recorded
        recorded()
        // Held for 1100 ms, the clip is sent with second "1".
        Thread.sleep(1100)
        touch(MotionEvent.ACTION_UP)
        val got = peer.next("message").getAsJsonObject("data")
        // Type 3 is voice; second and filesize match the hold time and the 2048 bytes written.
        assertEquals(3, got.get("type").asInt)
        assertEquals("1", got.get("second").asString)
        assertEquals(2048, got.get("filesize").asInt)
        assertEquals(listOf(ChartEntity_.MEVOICE), a.datas.map { it.itemType })
        // slid up to cancel: the clip is not sent
        touch(MotionEvent.ACTION_DOWN)
        recorded()
        Thread.sleep(1100)
        // Moving to y -200, well above the button, before release cancels the clip.
        touch(MotionEvent.ACTION_MOVE, -200f)
        touch(MotionEvent.ACTION_UP, -200f)
        settle()
        // Still one voice row: the cancelled clip was not added.
        assertEquals(listOf(ChartEntity_.MEVOICE), a.datas.map { it.itemType })
        // back to the keyboard with nothing typed: no send button
        a.findViewById<View>(R.id.voice_input_switch).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.send_btn).visibility)
    }

    @Test
    fun aVoiceMessagePlaysWhenTapped() {
        val url = "http://127.0.0.1:18080/uploads/voice.m4a"
        // The shadow player gives this URL a 500 ms length, so playback ends within the second
        // idled below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(500, 0))
        peer.say(me, url, 3)
        val unreadable = "http://127.0.0.1:18080/uploads/gone.m4a"
        // Setting this URL as the source makes the shadow player throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), IOException("unreadable"))
        peer.say(me, unreadable, 3)
        val a = openChat(bob)
        a.row(R.id.rc_chart, 0).click(R.id.tv_lunyinview_time)
        // Tapping the time label starts playback and sets isPlay; idling past the 500 ms length
        // clears it.
        assertTrue(a.datas[0].data.isPlay)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(a.datas[0].data.isPlay)
        // a clip that can't be read is not left playing
        a.row(R.id.rc_chart, 1).click(R.id.tv_lunyinview_time)
        shadowOf(Looper.getMainLooper()).idle()
        // The failure on the unreadable clip must leave isPlay false.
        assertFalse(a.datas[1].data.isPlay)
    }

    @Test
    fun aTappedRecordingViewShowsItsOwnPlaying() {
        val url = "http://127.0.0.1:18080/uploads/long.m4a"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val a = openChat(bob)
        // Two separate views of the same 60-second clip; only the first is tapped.
        val icons = List(2) { PlayRecorderMeView(a).apply { setPlayPath(url) } }.map { it.findViewById<ImageView>(R.id.iv_lunyinview_playicon) }
        val still = icons[0].drawable
        (icons[0].parent as View).performClick()
        assertNotSame(still, icons[0].drawable)     // the tapped view shows its playing
        settle()
        // Idling 61 s passes the clip's end, after which the icon must be back on voice_me.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(R.mipmap.voice_me, icons[0].drawable?.let { shadowOf(it).createdFromResId })
        // one that can't be read is not left playing
        val unreadable = "http://127.0.0.1:18080/uploads/gone.m4a"
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), IOException("unreadable"))
        val icon = PlayRecorderMeView(a).apply { setPlayPath(unreadable) }.findViewById<ImageView>(R.id.iv_lunyinview_playicon)
        (icon.parent as View).performClick()
        // A view whose source throws must also end on voice_me.
        assertEquals(R.mipmap.voice_me, icon.drawable?.let { shadowOf(it).createdFromResId })
    }

    @Test
    fun aMessageIsDeletedAfterConfirming() {
        peer.say(me, "keep")
        peer.say(me, "delete me")
        val a = openChat(bob)
        // A long press on row 1's text opens a dialog; its positive button confirms the delete.
        a.row(R.id.rc_chart, 1).findViewById<View>(R.id.tv_text).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { contents(a) == listOf("keep") }
        // The server's history, read as the app's user, shows the delete reached the server and
        // not just the list.
        val history = me.call("api/new_message/history", "to_user_id" to "${bob.id}").getAsJsonObject("messge_list").getAsJsonArray("data")
        assertEquals(listOf("keep"), history.map { it.asJsonObject.get("content").asString })
        // one without its server id yet (the socket is down, so no confirmation comes): no crash, it stays
        closeAppSocket()
        // With App.client null the message is added but never confirmed, so it keeps its own id.
        type(a, "unconfirmed")
        a.row(R.id.rc_chart, 1).findViewById<View>(R.id.tv_text).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The unconfirmed row survives the delete attempt.
        assertEquals(listOf("keep", "unconfirmed"), contents(a))
    }

    /**
     * Opens the iv_menu popup and runs the item with the given id on the latest popup menu.
     */
    private fun menu(a: Activity, item: Int) {
        a.findViewById<View>(R.id.iv_menu).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
    }

    /**
     * The server's block status for bob as seen by the app's user; these tests expect 1 while
     * blocked and 0 after unblocking.
     */
    private fun refused() = me.call("api/new_message/refuseStatus", "to_user_id" to "${bob.id}").get("isrefuse").asInt

    @Test
    fun thePartnerIsBlockedAndUnblockedFromTheMenu() {
        val a = openChat(bob)
        settle()
        // One menu item toggles: the first use sets isrefuse to 1 on the screen and on the server.
        menu(a, R.id.chart_pingbi)
        waitFor { a.isrefuse == 1 }
        assertEquals(1, refused())
        peer.say(me, "blocked words")
        settle()
        // While blocked, bob's message does not show.
        assertEquals(listOf<String>(), contents(a))
        // The same item again unblocks.
        menu(a, R.id.chart_pingbi)
        waitFor { a.isrefuse == 0 }
        assertEquals(0, refused())
    }

    @Test
    fun reportingThePartnerOpensFeedback() {
        val a = openChat(bob)
        menu(a, R.id.chart_jubao)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun theServiceChatCallsTheServicePhone() {
        // The service number is read from the server's config and stored under ABOUT_TEL.
        val tel = TestServer.call("api/common/config").getAsJsonObject("config_list").get("about_tel").asString
        SPUtils.getInstance().put(WavesConstant.ABOUT_TEL, tel)      // as the app's config stores it
        // Granted up front, so no permission request stands between the tap and the call intent
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // Opened directly with to_user_id 1 and its own nick_name, not through openChat.
        val a = Robolectric.buildActivity(ChartActivity_::class.java,
            Intent().putExtra("nick_name", "客服中心").putExtra("to_user_id", "1")).setup().get()
        // This chat hides the voice switch.
        assertEquals(View.GONE, a.findViewById<View>(R.id.voice_input_switch).visibility)
        a.findViewById<View>(R.id.iv_menu).performClick()
        // The menu opens a dialog showing the stored number.
        val phone = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_phone)
        assertEquals(tel, phone.text.toString())
        phone.performClick()
        val call = shadowOf(a).nextStartedActivity
        // The tap starts ACTION_CALL with a tel: Uri of that number.
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:$tel", call.dataString)
    }
}
