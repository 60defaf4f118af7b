/*
 * Exercises the own profile (SelfPersonalCenterActivity) and another user's profile
 * (OtherPersonalCenterActivity) against TestServer. setUp logs in a fresh user tagged "me", whose
 * nickname is therefore "me" plus the phone, which is how openMine knows the profile has loaded.
 * Editors, pickers and previews the profile starts are built by hand from the intents Robolectric
 * records, and their results are handed back with receiveResult. Other users, with their posts and
 * comments, are made straight through TestServer.call and createPost under their own token. The
 * other profile's two tabs, a posts fragment and a comments fragment in a ViewPager2 under an
 * XTabLayout, are then driven through loading, paging, network failure and recreation.
 */
package com.lannotor.waves.login

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.androidkun.xtablayout.XTabLayout
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.createPost
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.message.ChartActivity_
import com.lannotor.waves.ui.personcenter.EdittextUserInfoActivity
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.personcenter.OtherPersonTieFragment
import com.lannotor.waves.ui.personcenter.OtherPersonalLunFragment
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SchoolListActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.utils.SPUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import com.lannotor.waves.toast
import com.lannotor.waves.settle
import com.lannotor.waves.laidOut
import com.lannotor.waves.click
import com.lannotor.waves.networkDown
import com.lannotor.waves.pull

/** My profile and another user's profile, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Set anew in setUp for every test; it is both the login and, after "me", the nickname.
     */
    private lateinit var phone: String

    @Before
    fun setUp() {
        TestServer.ensure()
        phone = loggedIn("me")
    }

    private fun openMine(): SelfPersonalCenterActivity {
        val a = Robolectric.buildActivity(SelfPersonalCenterActivity::class.java).setup().get()
        // The name field holds "me" plus the phone only once the profile has loaded from the
        // server, so later steps act on loaded data.
        waitFor { a.text(R.id.et_name) == "me$phone" }
        return a
    }

    /** Runs the editor the profile starts for [row] and hands its result back to the profile. */
    private fun edit(a: SelfPersonalCenterActivity, row: Int, text: String) {
        a.click(row)
        // The intent the profile started for a result; building the editor from it gives the
        // editor the profile's extras.
        val started = shadowOf(a).nextStartedActivityForResult
        val e = Robolectric.buildActivity(EdittextUserInfoActivity::class.java, started.intent).setup().get()
        e.type(R.id.et_content, text)
        e.click(R.id.tv_sure)
        waitFor { e.isFinishing }
        // Feeds the editor's own result code and data back to the profile, as the system would
        // when the editor closes.
        shadowOf(a).receiveResult(started.intent, shadowOf(e).resultCode, shadowOf(e).resultIntent)
    }

    @Test
    fun myProfileShowsAndEditsNameIntroGenderBirthday() {
        val a = openMine()
        // The phone is shown masked as its first three digits, "***", then everything from the
        // seventh digit, e.g. 13712345678 shows as 137***45678.
        assertEquals(phone.take(3) + "***" + phone.drop(6), a.text(R.id.tv_mobile))
        assertEquals("未设置", a.text(R.id.tv_sex))
        edit(a, R.id.iv_edit_name, "新名$phone")
        edit(a, R.id.iv_content, "新的简介")
        assertEquals("新名$phone", a.text(R.id.et_name))
        assertEquals("新的简介", a.text(R.id.tv_content))
        a.click(R.id.iv5)
        // Item 1, the second entry of the gender dialog, is expected to set the gender to female.
        pickInDialog(1)
        waitFor { a.text(R.id.tv_sex) == "女" }
        a.click(R.id.iv5)
        // Once set, gender cannot be changed: a second tap only toasts.
        assertEquals("性别已设置,不可修改", toast())
        a.click(R.id.t7)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2000, 0, 2); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        waitFor { a.text(R.id.tv_birthday) == "2000-01-02" }
        // A second profile activity loads everything from the server again, proving the edits were
        // saved there and not only shown.
        val again = Robolectric.buildActivity(SelfPersonalCenterActivity::class.java).setup().get()
        waitFor { again.text(R.id.tv_content) == "新的简介" && again.text(R.id.tv_sex) == "女" && again.text(R.id.tv_birthday) == "2000-01-02" }
        assertEquals("新名$phone", again.text(R.id.et_name))
    }

    @Test
    fun myProfileChangesCoverPhoneSchoolWeChatAndOpensTheAvatar() {
        val a = openMine()
        a.click(R.id.tv_gallery)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, pictureResult())
        waitFor { toast() == "封面图更换成功" }

        val newPhone = freshPhone()
        // Changing the phone goes through a dialog: new number, code read back from TestServer,
        // save; afterwards both the masked text and USERPHONE in SPUtils follow the new number.
        a.click(R.id.tv_mobile)
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<android.widget.TextView>(R.id.et_change_phone).text = newPhone
        d.findViewById<View>(R.id.tv_change_verify).performClick()
        waitFor { TestServer.server.lastSmsCode(newPhone) != null }
        d.findViewById<android.widget.TextView>(R.id.et_change_verify).text = TestServer.server.lastSmsCode(newPhone)
        d.findViewById<View>(R.id.tv_change_save).performClick()
        waitFor { a.text(R.id.tv_mobile) == newPhone.take(3) + "***" + newPhone.drop(6) }
        assertEquals(newPhone, SPUtils.getInstance().getString(WavesConstant.USERPHONE))

        a.click(R.id.tv_school)
        // The school list is started without asking for a result, so it is built from
        // nextStartedActivity; picking its first row must finish it and update the profile.
        val list = Robolectric.buildActivity(SchoolListActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val rc = list.findViewById<RecyclerView>(R.id.rc_school)
        waitFor { (rc.adapter?.itemCount ?: 0) > 0 }
        laidOut(rc).getChildAt(0).performClick()
        assertTrue(list.isFinishing)
        waitFor { toast() == "修改成功" && a.text(R.id.tv_school).isNotEmpty() }

        a.click(R.id.t6)
        // Setting WaveViewModelManager.wx after the WeChat row tap plays the openid arriving,
        // which binds it.
        WaveViewModelManager.wx.value = "openid_bind$phone"
        waitFor { a.text(R.id.tv_wechart) == "已绑定" }

        // the next account's profile sends neither that school pick nor that openid; its empty school reads as a word
        loggedIn("you")
        val b = Robolectric.buildActivity(SelfPersonalCenterActivity::class.java).setup().get()
        b.click(R.id.t6)
        settle()
        // Had b reused the openid that a bound, the answer would be the bound-to-another-account
        // toast.
        assertNotEquals("该微信已绑定其他账号", toast())
        val you = TestServer.call("api/user/info", token = SPUtils.getInstance().getString(WavesConstant.TOKEN)).getAsJsonObject("userinfo")
        // The server keeps an empty school name, and the view shows its hint rather than an empty
        // text.
        assertEquals("" to "选择学校", you.get("school_name").asString to b.findViewById<TextView>(R.id.tv_school).hint.toString())

        a.click(R.id.iv_head)
        assertEquals(WavesPicturePreviewActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNicknameTheServerRefusesIsNotKept() {
        val a = openMine()
        // a name another user has, then a second change within 30 days
        for ((name, refusal) in listOf("浪花小编" to "该昵称已被使用", "" to "30天内只能修改一次昵称")) {
            if (name.isEmpty()) edit(a, R.id.iv_edit_name, "新名$phone")
            a.click(R.id.iv_edit_name)
            val e = Robolectric.buildActivity(EdittextUserInfoActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent).setup().get()
            e.type(R.id.et_content, name.ifEmpty { "又名$phone" })
            e.click(R.id.tv_sure)
            waitFor { toast() == refusal }
            // A refused name leaves the editor open.
            assertFalse(e.isFinishing)
        }
        // Both the shown name and NICKNAME in SPUtils keep the last accepted name.
        assertEquals("新名$phone" to "新名$phone", a.text(R.id.et_name) to SPUtils.getInstance().getString(WavesConstant.NICKNAME))
    }

    @Test
    fun withoutANetworkChangesSaySoAndListsStopLoading() {
        val a = openMine()
        val other = freshPhone()
        // Another user with one post and one comment on it, made directly through TestServer under
        // that user's token.
        val id = TestServer.register(other, "abc12345", "o$other")
        val token = TestServer.call("api/user/login", "mobile" to other, "password" to "abc12345").getAsJsonObject("userinfo").get("token").asString
        TestServer.call("api/comment/create", "posts_id" to "${createPost("帖子", token = token)}", "content" to "评论", token = token)
        val o = Robolectric.buildActivity(OtherPersonalCenterActivity::class.java, Intent().putExtra("id", "$id")).setup().get()
        // A function, so each call finds the posts fragment afresh in the fragment manager.
        val tie = { o.supportFragmentManager.fragments.filterIsInstance<OtherPersonTieFragment>().single() }
        waitFor { tie().view != null && tie().data.any { it.type != ForumPostEntity.BANNER } }
        o.findViewById<XTabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        val lun = o.supportFragmentManager.fragments.filterIsInstance<OtherPersonalLunFragment>().single()
        waitFor { lun.datas.size == 1 }
        // Lets pending loads finish before the network goes down, so only the requests below fail.
        settle()
        a.click(R.id.iv_head)
        val preview = Robolectric.buildActivity(WavesPicturePreviewActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        waitFor { preview.datas.isNotEmpty() }
        // From here every request fails: the cover change, the avatar change in the preview, the
        // posts' next page and the comments' refresh.
        networkDown()

        a.click(R.id.tv_gallery)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, pictureResult())
        waitFor { toast() == "封面图更换失败" }
        preview.click(R.id.tv_change)
        // The preview's change button opens a popup whose picture item starts the picker answered
        // on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<View>(R.id.tv_select_pic).performClick()
        shadowOf(preview).receiveResult(shadowOf(preview).nextStartedActivityForResult.intent, Activity.RESULT_OK, pictureResult())
        waitFor { toast() == "更换失败" }
        assertFalse(preview.isFinishing)

        // the next posts page fails: it is asked for again; the comments' refresh fails: it ends
        val posts = tie().requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        // autoLoadMore returns true when it starts a load; after the failed page, page stays 1 and
        // loading more can be started again.
        assertTrue(posts.autoLoadMore())
        waitFor { tie().page == 1 && posts.autoLoadMore() }
        // A failed refresh of the comments ends without clearing them: the one comment is still
        // there.
        lun.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).run { pull(); waitFor { autoLoadMore() } }
        assertEquals(1, lun.datas.size)
    }

    @Test
    fun anotherUsersProfile_followUnfollowChatAndTabs() {
        // id put as an Int, as the message list does
        val c = Robolectric.buildActivity(OtherPersonalCenterActivity::class.java, Intent().putExtra("id", 2)).create()
        val a = c.get()
        // tabs tapped before the profile answers: there is no page to reload yet
        a.findViewById<XTabLayout>(R.id.tablayout).run { getTabAt(1)!!.select(); getTabAt(0)!!.select() }
        c.start().postCreate(null).resume().visible()
        // The user with id 2 is expected to be named 浪花小编 on TestServer.
        waitFor { a.text(R.id.et_name) == "浪花小编" }
        a.click(R.id.tv_attention_state)
        waitFor { a.text(R.id.tv_attention_state) == "已关注" }
        a.click(R.id.tv_attention_state)
        waitFor { a.text(R.id.tv_attention_state) == "关注" }

        a.click(R.id.bt_chart)
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChartActivity_::class.java.name, chat.component!!.className)
        // The id given as an Int reaches the chat as the string "2".
        assertEquals("2", chat.getStringExtra("to_user_id"))
        a.click(R.id.iv_head)
        assertEquals(0, shadowOf(a).nextStartedActivity.getIntExtra("position", -1))

        // back from the avatar: the tabs still switch
        c.pause().resume()
        val tie = a.supportFragmentManager.fragments.filterIsInstance<OtherPersonTieFragment>().single()
        val rc = tie.requireView().findViewById<RecyclerView>(R.id.rc_hot_post)
        waitFor { (rc.adapter?.itemCount ?: 0) > 0 }
        // The first real post not yet liked; its like button must turn islike to 1.
        val first = tie.data.indexOfFirst { it.type != ForumPostEntity.BANNER && it.datas.islike == 0 }
        laidOut(rc).findViewHolderForAdapterPosition(first)!!.itemView.findViewById<View>(R.id.iv_dian_zan).performClick()
        waitFor { tie.data[first].datas.islike == 1 }
        // Deleting an ad removes every banner with that id and records it in AdsUtils' hide list,
        // where each id ends with a comma, e.g. id 7 as "7,".
        val ad = tie.data.indexOfFirst { it.type == ForumPostEntity.BANNER }
        val adId = tie.data[ad].datas.id
        laidOut(rc).findViewHolderForAdapterPosition(ad)!!.itemView.findViewById<View>(R.id.tv_delete).performClick()
        assertTrue(tie.data.none { it.type == ForumPostEntity.BANNER && it.datas.id == adId })
        assertTrue(AdsUtils.getHideIds().contains("$adId,"))

        val tabs = a.findViewById<XTabLayout>(R.id.tablayout)
        tabs.getTabAt(1)!!.select()
        // Selecting the second tab moves the ViewPager2 to item 1.
        assertEquals(1, a.findViewById<ViewPager2>(R.id.vp).currentItem)
        val lun = a.supportFragmentManager.fragments.filterIsInstance<OtherPersonalLunFragment>().single()
        waitFor { lun.requireView().findViewById<View>(R.id.refresh).visibility == View.VISIBLE }
        tabs.getTabAt(0)!!.select()
        settle()

        // built again by the system (the phone turned): the posts show again
        c.recreate()
        // After recreate, c.get() is a new activity, so the posts fragment is looked up in its own
        // fragment manager.
        waitFor { c.get().supportFragmentManager.fragments.filterIsInstance<OtherPersonTieFragment>().any { it.view?.findViewById<View>(R.id.refresh)?.visibility == View.VISIBLE && it.data.isNotEmpty() } }
    }

    @Test
    fun anotherUsersPostsAndCommentsPage() {
        val other = freshPhone()
        val id = TestServer.register(other, "abc12345", "o$other")
        val token = TestServer.call("api/user/login", "mobile" to other, "password" to "abc12345").getAsJsonObject("userinfo").get("token").asString
        // The picture URL is the waves.server system property plus a static path; the covers field
        // lists it three times.
        val pic = System.getProperty("waves.server") + "static/p_200x200.png"
        val three = createPost("三张图", "covers" to "$pic,$pic,$pic", token = token)
        repeat(10) { createPost("帖子$it", token = token) }
        // Eleven posts in all and eleven comments on the three-picture post: one page shows ten,
        // so each list needs a second page for its eleventh item.
        repeat(11) { TestServer.call("api/comment/create", "posts_id" to "$three", "content" to "评论$it", token = token) }
        val a = Robolectric.buildActivity(OtherPersonalCenterActivity::class.java, Intent().putExtra("id", "$id")).setup().get()
        val tie = { a.supportFragmentManager.fragments.filterIsInstance<OtherPersonTieFragment>().single() }
        val posts = { tie().data.filter { it.type != ForumPostEntity.BANNER }.map { it.datas.id } }
        waitFor { tie().view != null && posts().size == 10 }
        // Loading more brings the eleventh post; the three-picture post must be typed THREE.
        tie().requireView().findViewById<SmartRefreshLayout>(R.id.refresh).autoLoadMore()
        waitFor { posts().size == 11 }
        assertEquals(ForumPostEntity.THREE, tie().data.first { it.datas.id == three }.type)

        val tabs = a.findViewById<XTabLayout>(R.id.tablayout)
        tabs.getTabAt(1)!!.select()
        val lun = a.supportFragmentManager.fragments.filterIsInstance<OtherPersonalLunFragment>().single()
        val more = lun.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        waitFor { lun.datas.size == 10 }
        settle()        // the tab's own first load and the switch's reload both answer page 1
        assertEquals(ForumPostEntity.THREE, lun.datas[0].type)     // a comment on a three-picture post shows them
        more.autoLoadMore()
        waitFor { lun.datas.size == 11 }
        more.autoLoadMore()
        assertEquals(2, lun.page)       // the last page is reached: no further one is asked for
        tabs.getTabAt(0)!!.select()     // back on the posts: page 1 again, no post twice
        waitFor { posts().size == 10 }
        // No post id appears twice after going back to the posts tab.
        assertEquals(10, posts().distinct().size)
        tabs.getTabAt(1)!!.select()     // and on the comments: page 1 again, and the rest loads once more
        waitFor { lun.datas.size == 10 }
        // The comments list starts again from page 1, so loading more is possible again and brings
        // the eleventh comment back.
        assertTrue(more.autoLoadMore())
        waitFor { lun.datas.size == 11 }
    }

    @Test
    fun anotherUsersPrivateTabsShowANotice() {
        val other = freshPhone()
        val id = TestServer.register(other, "abc12345", "o$other")
        val token = TestServer.call("api/user/login", "mobile" to other, "password" to "abc12345").getAsJsonObject("userinfo").get("token").asString
        // Type "0" for postShow and commentShow hides this user's posts and comments from others.
        TestServer.call("api/user/postShow", "type" to "0", token = token)
        TestServer.call("api/user/commentShow", "type" to "0", token = token)
        val a = Robolectric.buildActivity(OtherPersonalCenterActivity::class.java, Intent().putExtra("id", "$id")).setup().get()
        val tabs = { a.supportFragmentManager.fragments.filterIsInstance<BaseFragment>() }
        // Both tab fragments are BaseFragments; waits until both have views before checking their
        // notices.
        waitFor { tabs().count { it.view != null } == 2 }
        tabs().forEach { assertEquals(View.VISIBLE, it.requireView().findViewById<View>(R.id.tv_info).visibility) }
        a.findViewById<XTabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        // Switching tab after the notices must run through settle() without throwing; nothing else
        // is checked.
        settle()
    }
}
