/*
 * Robolectric tests that drive TreeHoleActivity against TestServer and check the results both in
 * the screen's adapters and through direct server calls made with the signed-in token. Each test
 * first makes sure the server runs, clears shared state and fixes the current place. It then
 * creates users and posts on the server before building the activity, so the first load already
 * holds them. It taps views and uses waitFor to poll until the asynchronous loads land. Post names
 * carry System.nanoTime(), so rows left by earlier tests on the same server never match.
 */
package com.lannotor.waves.forum

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.androidkun.xtablayout.XTabLayout
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.clickIn
import com.lannotor.waves.row
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.forum.HoleAroundFragment
import com.lannotor.waves.ui.forum.HoleBoilingFragment
import com.lannotor.waves.ui.forum.SelectHoleHeadActivity
import com.lannotor.waves.ui.forum.TreeHoleActivity
import com.lannotor.waves.widget.xrichtext.RichTextEditor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import com.lannotor.waves.started
import com.lannotor.waves.picture
import com.lannotor.waves.createPost

/** The tree hole: the anonymous identity, the hot and nearby lists, publishing, my and collected posts. */
@RunWith(RobolectricTestRunner::class)
class TreeHoleTest {
    @Before
    fun setUp() {
        TestServer.ensure()
        resetShared()
        // The place is set before any activity opens, so the screen starts with a known city; the
        // publish test later expects city_id 102 to come from here.
        App.province = "中国"; App.city = "上海"; App.cityId = "102"
    }

    /**
     * setup() runs the activity through create, start and resume, so its first loads are already
     * under way when this returns.
     */
    private fun open(): TreeHoleActivity = Robolectric.buildActivity(TreeHoleActivity::class.java).setup().get()

    /** A signed-in user with an anonymous identity. */
    private fun holeUser() {
        signIn()
        // nanoTime % 1000 gives a suffix from 0 to 999, so repeated sign-ins get differing
        // nicknames; the edit is sent with the user's own token.
        TestServer.call("api/tree_hole/editUser", "nickname" to "匿名${System.nanoTime() % 1000}", token = token())
    }

    /**
     * Type 3 with city_id 102 matches the city set in setUp, which is what the nearby list is
     * expected to show; the result is used as the post's id (see theirsId).
     */
    private fun holePost(name: String) = createPost(name, "type" to 3, "city_id" to 102)

    @Test
    fun anonymousIdentityWithRandomNameAndPickedAvatar() {
        // Only signed in, with no identity edited yet, so the identity panel is expected to
        // appear.
        signIn()
        val a = open()
        val panel = a.findViewById<View>(R.id.edit_user_info)
        waitFor { panel.visibility == View.VISIBLE }
        a.findViewById<View>(R.id.iv_random).performClick()
        val nick = a.findViewById<EditText>(R.id.et_nick_name)
        waitFor { nick.text.isNotEmpty() }
        a.findViewById<View>(R.id.iv_add).performClick()
        // The picker is built from the intent the activity just started, so it gets the same
        // extras it would on a device.
        val pick = Robolectric.buildActivity(SelectHoleHeadActivity::class.java, started()).setup().get()
        // The six heads come from the server; row 1 is the second, and its value is the avatar
        // checked below.
        waitFor { pick.selectHeadAdapter.data.size == 6 }
        pick.findViewById<RecyclerView>(R.id.rc_head).row(1).performClick()
        assertTrue(pick.isFinishing)
        waitFor { panel.visibility == View.GONE }
        val me = TestServer.call("api/tree_hole/getUser", token = token()).getAsJsonObject("userinfo")
        // Comparing pairs checks nickname and avatar together, and a failure shows both values.
        assertEquals(nick.text.toString() to pick.selectHeadAdapter.data[1], me.get("nickname").asString to me.get("avatar").asString)
    }

    @Test
    fun hotAndNearbyTabsWhereRowsLikeAndHideAds() {
        holeUser()
        val name = "树洞${System.nanoTime()}"
        holePost(name)
        val three = "三图${System.nanoTime()}"
        // Three comma-joined cover URLs under the server's static path, e.g.
        // ".../static/c1_300x200.png,...c2...,...c3...", are expected to give the THREE row type.
        createPost(three, "type" to 3, "city_id" to 102, "covers" to (1..3).joinToString(",") { "${System.getProperty("waves.server")}static/c${it}_300x200.png" })
        val a = open()
        val hot = a.supportFragmentManager.fragments.filterIsInstance<HoleBoilingFragment>().single()
        // Selecting tab 1 moves the pager to the nearby page, which creates HoleAroundFragment;
        // that is why it is looked up only afterwards.
        a.findViewById<XTabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        assertEquals(1, a.findViewById<ViewPager2>(R.id.vp).currentItem)
        val near = a.supportFragmentManager.fragments.filterIsInstance<HoleAroundFragment>().single()
        // Each pair holds an adapter's live data list and a lambda that looks up its RecyclerView
        // on every call, so the same checks run on both the hot and the nearby fragment.
        for ((data, rc) in listOf(hot.adapter to hot, near.adapter to near).map { (ad, f) -> ad.data to { f.requireView().findViewById<RecyclerView>(R.id.rc_hole) } }) {
            waitFor { data.any { it.datas.name == name } && data.any { it.type == ForumPostEntity.BANNER } }
            assertEquals(ForumPostEntity.THREE, data.first { it.datas.name == three }.type)
            val post = data.first { it.datas.name == name }.datas
            // The index is found by identity at click time, because inserted banner rows can shift
            // positions.
            rc().clickIn(data.indexOfFirst { it.datas === post }, R.id.iv_logo)
            // The post is new and liked only by this user, so both the flag and the count must
            // reach 1.
            waitFor { post.islike == 1 && post.like_num == 1 }
            rc().clickIn(data.indexOfFirst { it.type == ForumPostEntity.BANNER }, R.id.iv_open)
            // Asserted without waiting: closing the ad removes its row at once, on the click
            // itself.
            assertTrue(data.none { it.type == ForumPostEntity.BANNER })
        }
    }

    @Test
    fun anonymousPostWithPicturesIsPublished() {
        holeUser()
        val a = open()
        a.findViewById<View>(R.id.iv_edit).performClick()
        // The edit button is expected to show the activity's popup; its content holds the title
        // field, the editor and the publish button.
        val pop = a.popupWindow!!.contentView
        val title = "心里话${System.nanoTime()}"
        pop.findViewById<EditText>(R.id.et_title).setText(title)
        pop.findViewById<View>(R.id.iv_picture).performClick()
        val png = picture()
        // Answers the picker the activity started for a result with RESULT_OK and a file URI of a
        // generated picture, as a gallery would.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // Exactly one editor block must carry an image path after the pick.
        assertEquals(1, pop.findViewById<RichTextEditor>(R.id.et_new_content).buildEditData().count { it.imagePath.isNotEmpty() })
        pop.findViewById<View>(R.id.tv_publish).performClick()
        // The activity clears popupWindow once publishing is done, so this is the signal to query
        // the server.
        waitFor { a.popupWindow == null }
        // Index 0 of myCreate is taken as the newest post, which is the one just published.
        val mine = TestServer.call("api/tree_hole/myCreate", token = token()).getAsJsonObject("posts_list").getAsJsonArray("data")[0].asJsonObject
        assertEquals(title, mine.get("name").asString)
        val detail = TestServer.call("api/forum/info", "id" to mine.get("id").asString, token = token()).getAsJsonObject("posts")
        // The content is read as raw JSON text; "uploads/" in it shows that the picture was
        // uploaded and its server path was stored.
        assertTrue(detail.get("content").toString().contains("uploads/"))
        assertEquals(102, detail.get("city_id").asInt)     // the city found on the forum tab
    }

    @Test
    fun myPostsThenCollectedOnesAndDeleteOne() {
        holeUser()
        val theirs = "别人的${System.nanoTime()}"
        // Made by the first account, so the later collect refers to another user's post.
        val theirsId = holePost(theirs)
        // Signs in again before the own posts are made.
        holeUser()
        // Eleven posts, 0 to 10, reversed to newest first: take(10) is the first page, ending at
        // "我的1…", and "我的0…" arrives on the next pull.
        val mine = (0..10).map { "我的$it-${System.nanoTime()}" }.onEach { holePost(it) }.reversed()     // a page and one more
        // Collected with the current token, so it shows in this user's collected part.
        TestServer.call("api/forum/collect", "id" to theirsId.toString(), token = token())
        val a = open()
        a.findViewById<View>(R.id.iv_look).performClick()
        // A lambda, so every poll re-reads the adapter; banner rows are skipped so that only post
        // names are compared.
        val names = { a.holeCreateAdapter.data.filter { it.type != ForumPostEntity.BANNER }.map { it.datas.name } }
        waitFor { names() == mine.take(10) }
        a.refresh!!.autoLoadMore()
        waitFor { names() == mine }
        a.refresh!!.autoLoadMore()      // all of mine are shown: the next pull brings the collected
        waitFor { names() == mine + theirs }
        // isCollectMore false means no further collected page will be asked for.
        assertFalse(a.isCollectMore)        // and that page was the last
        // Closes the list popup so that iv_look opens it anew.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.dismiss()
        a.findViewById<View>(R.id.iv_look).performClick()       // opened again: from the first page
        waitFor { names() == mine.take(10) }
        a.refresh!!.autoLoadMore()
        waitFor { names() == mine }
        a.refresh!!.autoLoadMore()
        waitFor { names() == mine + theirs }
        // Row 0 is the newest own post, mine[0]; the delete only happens after the dialog's
        // confirm button.
        a.rc_create!!.clickIn(0, R.id.ll_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        waitFor { names() == mine.drop(1) + theirs }
    }

    @Test
    fun nearbyStartsAgainAtPageOneOnReturn() {
        holeUser()
        // Eleven posts is one past the page size of 10, so a second page exists.
        repeat(11) { holePost("身边$it-${System.nanoTime()}") }     // more than a page
        val c = Robolectric.buildActivity(TreeHoleActivity::class.java).setup()
        c.get().findViewById<XTabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        val near = c.get().supportFragmentManager.fragments.filterIsInstance<HoleAroundFragment>().single()
        val refresh = near.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        waitFor { near.adapter.data.size >= 10 }
        val firstPage = near.adapter.data.map { it.datas.id }
        // Every poll starts another load-more, up to 30 seconds, until the fragment reports that
        // nothing is left.
        waitFor(30_000) { refresh.autoLoadMore(); !near.isHasMore }     // pulled up to its end
        // A pause and resume on the same controller, as when coming back from a post.
        c.pause().resume()      // back from a post
        waitFor { near.adapter.data.map { it.datas.id } == firstPage }
        // autoLoadMore returns true only when it starts a load, so the end-of-list state must have
        // been cleared.
        assertTrue(refresh.autoLoadMore())      // and its next page loads again
        waitFor { near.adapter.data.size > firstPage.size }
    }

    @Test
    fun oneLocationClientAtATimeAndNoneOnceClosed() {
        App.province = ""       // no place found yet: each resume locates
        val app = RuntimeEnvironment.getApplication()
        // Both location permissions are granted and GPS is enabled, so the activity can register a
        // listener with the shadow LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val c = Robolectric.buildActivity(TreeHoleActivity::class.java).setup()
        c.pause().resume()      // back before a fix named a country
        // Two resumes must leave one distinct listener, so the second resume does not add another
        // location client.
        assertEquals(1, lm.locationUpdateListeners.distinct().size)
        c.pause().stop().destroy()
        // After destroy, no location listener may remain registered.
        assertEquals(0, lm.locationUpdateListeners.size)
    }
}
