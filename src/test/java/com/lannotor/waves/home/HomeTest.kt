/*
 * Robolectric tests of the Home page in MainActivity, opened through openMain. Private extensions
 * find the hot-posts and hot-videos fragments and wait until their first data is in. The tests tap
 * rows, banner pages, share popups and controls, and check the started intents, the adapter rows,
 * the like state on the row objects and AdsUtils' hide ids. Some lists are compared with a page
 * read straight from api/forum/list.
 */
package com.lannotor.waves.home

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.pull
import com.lannotor.waves.ui.MainActivity
import com.lannotor.waves.ui.forum.TreeHoleActivity
import com.lannotor.waves.ui.home.HomeHotPostEntity
import com.lannotor.waves.ui.home.HomeHotPostFragment
import com.lannotor.waves.ui.home.HomeHotVideoFragment
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.ui.search.SearchFragment
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.lannotor.waves.waitFor
import com.lannotor.waves.started
import com.lannotor.waves.settle
import com.lannotor.waves.row
import com.lannotor.waves.createPost
import com.lannotor.waves.click

/** Home: the banner, the hot posts and hot videos pages, and the search box. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() = TestServer.ensure()

    /**
     * Waits until the adapter holds more than two rows, so the first load has landed before a test
     * indexes into it.
     */
    private fun MainActivity.posts(): HomeHotPostFragment = frag<HomeHotPostFragment>().also { f -> waitFor { f.adapter.data.size > 2 } }
    private val HomeHotPostFragment.list get() = requireView().findViewById<RecyclerView>(R.id.rc_hot_post)
    /**
     * Gives -1 while no row has that name, which the tests' waitFor checks rely on.
     */
    private fun HomeHotPostFragment.at(name: String) = adapter.data.indexOfFirst { it.datas.name == name }
    /**
     * The first row that is not an ad; -1 if every row is one.
     */
    private val HomeHotPostFragment.firstPost get() = adapter.data.indexOfFirst { it.type != HomeHotPostEntity.BANNER }

    /** The names of the first page of the stand-in's list of this [type]. */
    private fun serverPage(type: String) = TestServer.call("api/forum/list", "type" to type).getAsJsonObject("posts_list")
        .getAsJsonArray("data").map { it.asJsonObject.get("name").asString }

    /**
     * Setting the pager to page 1 creates the video fragment; the wait needs a VIDEO row, then
     * frag() looks the fragment up again for the caller.
     */
    private fun MainActivity.videos(): HomeHotVideoFragment {
        home.requireView().findViewById<ViewPager2>(R.id.vp).currentItem = 1
        waitFor { frag<HomeHotVideoFragment>().adapter.data.any { it.type == HomeHotPostEntity.VIDEO } }
        return frag()
    }

    @Test
    fun startsOnHomeWithBannerHotPostsAndVideos_theSearchBoxShowsSearch() {
        val a = openMain()
        assertTrue(a.home.isVisible)
        val banner = a.home.requireView().findViewById<Banner<*, *>>(R.id.banner)
        // realCount counts the two banners from the server and leaves out the loop's extra pages.
        waitFor { banner.adapter?.realCount == 2 }
        // Type "2" is expected to be the hot-posts list and type "1" the hot-videos list, in the
        // server's own order.
        assertEquals(serverPage("2"), a.posts().adapter.data.map { it.datas.name })
        assertEquals(serverPage("1"), a.videos().adapter.data.map { it.datas.name })
        a.home.requireView().click(R.id.tv_tree_hole)
        started(TreeHoleActivity::class.java)
        a.home.requireView().click(R.id.tv_search)
        // The search box switches the bottom navigation, which shows SearchFragment.
        waitFor { a.findViewById<BottomNavigationView>(R.id.nav_main).selectedItemId == R.id.nav_search }
        assertTrue(a.frag<SearchFragment>().isVisible)
    }

    @Test
    fun aBannerTapOpensItsPostOrItsPage() {
        val a = openMain()
        val banner = a.home.requireView().findViewById<Banner<*, *>>(R.id.banner)
        waitFor { banner.adapter?.realCount == 2 }
        // Autoplay is stopped so that the pages do not move between the clicks.
        banner.stop()
        // ViewPager2's first child is its inner RecyclerView, whose rows are the banner pages.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        // pages 1 and 2 are the two banners (0 and 3 are the loop's copies); the first names post 1, the second a page
        pages.row(1).performClick()
        assertEquals("1", started(PostDetailActivity::class.java).getStringExtra("id"))
        pages.row(2).performClick()
        assertEquals("https://www.smallwaves.example/guide", started(WebViewActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun hotPosts_refreshLoadMoreAndOpenAPostItsPicturesItsAuthor() {
        val (_, token) = serverUser()
        // Eleven posts is one more than a page, so load-more has a page to fetch.
        repeat(11) { createPost("热门帖子 $it", token = token) }
        val a = openMain()
        val hot = a.posts()
        val refresh = hot.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        waitFor { hot.at("热门帖子 10") >= 0 }
        // The row count after the first load, ad rows included, is the size a fresh first page
        // should have.
        val firstPage = hot.adapter.data.size
        waitFor(30_000) { refresh.autoLoadMore(); !hot.isHasMore }     // pulled up to its end
        // false means the footer is in its no-more state and no request starts.
        assertFalse(refresh.autoLoadMore())     // the footer shows no more: no further page is asked for
        // the page left and shown again (as its pager does): it starts again at page 1, no row twice
        listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED).forEach { a.supportFragmentManager.beginTransaction().setMaxLifecycle(hot, it).commitNow() }
        // Capping the lifecycle at STARTED, then RESUMED, pauses and resumes the fragment, which
        // must reload from page 1 and replace the rows instead of adding to them.
        waitFor { hot.adapter.data.size == firstPage }
        assertTrue(refresh.autoLoadMore())      // and its next page loads again
        waitFor { hot.adapter.data.size > firstPage }
        // One cover of 800x600 is expected to give the SINGLEWIDTH row type.
        createPost("刚刚发布", "covers" to "${System.getProperty("waves.server")}static/fresh_800x600.png", token = token)
        refresh.pull()
        waitFor { hot.at("刚刚发布") >= 0 }
        // The pull replaces the list, so it can grow by at most the one new post.
        assertTrue(hot.adapter.data.size <= firstPage + 1)

        val i = hot.at("刚刚发布")
        val post = hot.adapter.data[i].datas
        assertEquals(HomeHotPostEntity.SINGLEWIDTH, hot.adapter.data[i].type)
        hot.list.row(i).performClick()
        assertEquals("${post.id}", started(PostDetailActivity::class.java).getStringExtra("id"))
        hot.list.row(i).click(R.id.iv_data)
        // The preview opens on the first picture, position 0, and the shared pictures are the
        // post's covers.
        assertEquals(0, started(WavesPicturePreviewActivity::class.java).getIntExtra("position", -1))
        waitFor { WaveViewModelManager.pictures.value == post.covers }
        hot.list.row(i).click(R.id.c_personal_info)
        assertEquals("${post.user_id}", started(OtherPersonalCenterActivity::class.java).getStringExtra("id"))
    }

    @Test
    fun likeAndUnlikeAHotPost_aGuestIsSentToLogin() {
        var a = openMain()
        var hot = a.posts()
        hot.list.row(hot.firstPost).click(R.id.iv_dianzan)
        started(LoginActivity::class.java)

        val old = appUser()
        // With the flag set, the next start renews the token; the wait below needs the flag
        // cleared and a stored token that differs from the login one.
        App.tokenRefresh = true     // as the app starts: its token is renewed once
        a = openMain()
        waitFor { !App.tokenRefresh && SPUtils.getInstance().getString(WavesConstant.TOKEN).let { it.isNotEmpty() && it != old } }
        hot = a.posts()
        val i = hot.firstPost
        val post = hot.adapter.data[i].datas
        val likes = post.like_num
        hot.list.row(i).click(R.id.iv_dianzan)
        // The second tap undoes the first: the flag goes back to 0 and the count back to its
        // start.
        waitFor { post.islike == 1 && post.like_num == likes + 1 }
        hot.list.row(i).click(R.id.iv_dianzan)
        waitFor { post.islike == 0 && post.like_num == likes }
    }

    @Test
    fun shareAHotPostToQq() {
        val a = openMain()
        val hot = a.posts()
        // The share URL must be stored first, because the shared text is expected to end with the
        // download link.
        waitFor { SPUtils.getInstance().getString(WavesConstant.SHAREURL).isNotEmpty() }
        val i = hot.firstPost
        hot.list.row(i).click(R.id.iv_share)
        PopUtils.popupWindow.contentView.click(R.id.tv_share_qq)
        // The share goes out as a chooser; the actual send intent rides in its EXTRA_INTENT.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(hot.adapter.data[i].datas.name, send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://www.smallwaves.example/download"))
    }

    @Test
    fun hideAPostAndAFeedAdForToday() {
        val a = openMain()
        val hot = a.posts()
        val ad = hot.adapter.data.indexOfFirst { it.type == HomeHotPostEntity.BANNER }
        val adId = hot.adapter.data[ad].datas.id
        // Tapping the feed ad's own view hides it, just as iv_unlike hides the post.
        hot.list.row(ad).click(R.id.bn_home_hot)
        val i = hot.firstPost
        val postId = hot.adapter.data[i].datas.id
        hot.list.row(i).click(R.id.iv_unlike)
        assertTrue(hot.adapter.data.none { it.datas.id == adId || it.datas.id == postId })
        // The ids are stored in tap order, each followed by a comma: "ad,post,".
        assertEquals("$adId,$postId,", AdsUtils.getHideIds())
        // the next load sends them as banner_hide_ids: they stay away
        hot.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).pull()
        settle()
        // More than one row shows that the reload came back with data, so the check below is not
        // passed by an empty list.
        assertTrue(hot.adapter.data.size > 1)
        assertFalse(hot.adapter.data.any { it.datas.id == adId || it.datas.id == postId })
    }

    @Test
    fun hotVideos_playCountsAPlay_likeShareHide() {
        appUser()
        val a = openMain()
        val videos = a.videos()
        val list = videos.requireView().findViewById<RecyclerView>(R.id.rc_hot_post)
        // A video seeded on the server under this name.
        val i = videos.adapter.data.indexOfFirst { it.datas.name == "校园夜跑视频" }
        val post = videos.adapter.data[i].datas
        val plays = post.browse_num
        list.row(i).click(R.id.iv_play)
        // The play-count text reads the old browse_num plus one once the play is counted.
        waitFor { list.row(i).findViewById<TextView>(R.id.tv_xian_time).text.toString() == "${plays + 1}次播放" }

        // On video rows, the control with id iv_pinglun sets the like.
        list.row(i).click(R.id.iv_pinglun)
        waitFor { post.islike == 1 }

        list.row(i).click(R.id.iv_share)
        PopUtils.popupWindow.contentView.click(R.id.tv_share_qzone)
        assertEquals("校园夜跑视频", shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_SUBJECT))

        // leaving the page while it plays stops it, and a second play stops the one before
        a.home.requireView().findViewById<ViewPager2>(R.id.vp).currentItem = 0
        // Moving to page 0 pauses the video fragment while it plays.
        waitFor { !videos.isResumed }
        a.videos()
        settle()
        list.row(i).click(R.id.iv_play)
        // The second play is counted too, so the text shows plays + 2.
        waitFor { list.row(i).findViewById<TextView>(R.id.tv_xian_time).text.toString() == "${plays + 2}次播放" }

        list.row(i).click(R.id.tv_delete)
        assertTrue(videos.adapter.data.none { it.datas.id == post.id })
        // Only this video's id is stored, with its trailing comma.
        assertEquals("${post.id},", AdsUtils.getHideIds())

        // the feed's ad opens on a tap; only its close control hides it
        val ad = videos.adapter.data.indexOfFirst { it.type == HomeHotPostEntity.BANNER }
        // A real touch, not performClick, so it reaches whichever child lies under the row's
        // middle.
        tap(list.row(ad))
        assertEquals("https://www.smallwaves.example/rent", started(WebViewActivity::class.java).getStringExtra("url"))
        // The close control removes the ad row itself, which the tap above did not.
        list.row(ad).click(R.id.tv_delete)
        assertTrue(videos.adapter.data.none { it.type == HomeHotPostEntity.BANNER })
    }
}
