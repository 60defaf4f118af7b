/*
 * Robolectric tests of SearchFragment, reached from the search box on Home. openSearch waits for
 * the hot keywords, and search() types a word, sends the IME search action and waits for the top
 * tabs. The tests read the fragment's adapters directly: the hot keywords, the tabs, the results,
 * schools and flea-market items. They check paging, the filters, the ads' hide ids and the intents
 * that are started. The getter s looks the fragment up again from the current activity on every
 * use, so it follows a new openMain.
 */
package com.lannotor.waves.home

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.ui.MainActivity
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.forum.SchoolForumActivity
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.ui.search.SearchFragment
import com.lannotor.waves.utils.AdsUtils
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.lannotor.waves.waitFor
import com.lannotor.waves.started
import com.lannotor.waves.settle
import com.lannotor.waves.row
import com.lannotor.waves.click
import com.lannotor.waves.createPost
import com.lannotor.waves.pull
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** The search tab: hot keywords, keyword search, its tabs (schools, flea market, categories), results, the top ad. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Before
    fun setUp() = TestServer.ensure()

    private lateinit var a: MainActivity
    private val s: SearchFragment get() = a.frag()
    private fun list(id: Int) = s.requireView().findViewById<RecyclerView>(id)

    /** Home's search box to the search tab, once its hot keywords are in. */
    private fun openSearch(): SearchFragment {
        a = openMain()
        a.home.requireView().click(R.id.tv_search)
        // Both the fragment's visibility and a filled hot-keyword list are needed before a test
        // reads row 0.
        waitFor { s.isVisible && s.searchHotAdapter.data.isNotEmpty() }
        return s
    }

    private fun search(word: String) {
        val box = s.requireView().findViewById<EditText>(R.id.et_search)
        box.setText(word)
        // The IME search action stands for the keyboard's search key, which starts the query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { s.topadapter.data.isNotEmpty() }
    }

    /**
     * Gives -1 while the name is absent, for use in waitFor.
     */
    private fun result(name: String) = s.adapter.data.indexOfFirst { it.datas.name == name }

    @Test
    fun hotKeywords_aKeywordSearch_clearingGoesBack() {
        openSearch()
        assertEquals("租房", s.searchHotAdapter.data[0].name)
        list(R.id.rc_hot).row(0).performClick()
        waitFor { result("留学第一周的租房经验") >= 0 }
        assertEquals("租房", s.requireView().findViewById<EditText>(R.id.et_search).text.toString())

        search("选课")
        // The second search must replace the first one's results, not add to them.
        waitFor { result("选课攻略：这些课别错过") >= 0 && result("留学第一周的租房经验") < 0 }
        s.requireView().findViewById<EditText>(R.id.et_search).setText("")
        // Clearing the box switches back at once: c2 shows again and the results container hides.
        assertEquals(View.VISIBLE, s.requireView().findViewById<View>(R.id.c2).visibility)
        assertEquals(View.GONE, s.requireView().findViewById<View>(R.id.container).visibility)
    }

    @Test
    fun tabs_schoolsOpenASchoolForum_fleaMarketOpensAnItem_categoryAndSubCategoryFilter() {
        openSearch()
        search("学")
        // The tabs begin with ids -1 and -2, the schools and the flea market, ahead of the
        // categories.
        assertEquals(listOf(-1, -2), s.topadapter.data.take(2).map { it.id })

        list(R.id.rc_top).row(0).performClick()
        waitFor { s.schoolAdapter.data.isNotEmpty() }
        val school = s.schoolAdapter.data[0]
        list(R.id.rc_school).row(0).performClick()
        // The school row opens that school's forum with its id.
        assertEquals("${school.id}", started(SchoolForumActivity::class.java).getStringExtra("school_id"))

        list(R.id.rc_top).row(1).performClick()
        waitFor { s.tiaoAdapter.data.any { it.name == "九成新高数教材" } }
        val item = s.tiaoAdapter.data.indexOfFirst { it.name == "九成新高数教材" }
        list(R.id.rc_bottom).row(item).performClick()
        val detail = started(PostDetailActivity::class.java)
        // A market item opens the post detail flagged with isTiaosao and carries the item's id.
        assertTrue(detail.getBooleanExtra("isTiaosao", false))
        assertEquals("${s.tiaoAdapter.data[item].id}", detail.getStringExtra("id"))

        val life = s.topadapter.data.indexOfFirst { it.name == "留学生活" }
        list(R.id.rc_top).row(life).performClick()
        waitFor { result("留学第一周的租房经验") >= 0 }
        // its sub-categories, four to a page: 美食 has no posts
        val banner = s.requireView().findViewById<Banner<*, *>>(R.id.banner_forum)
        waitFor { s.requireView().findViewById<View>(R.id.card).visibility == View.VISIBLE }
        // The banner's inner RecyclerView holds pages; the one at currentItem is itself a
        // RecyclerView of sub-category cells.
        val page = (banner.viewPager2.getChildAt(0) as RecyclerView).row(banner.viewPager2.currentItem) as RecyclerView
        settle()     // the tab's own load lands first, so it does not come after the pick's
        // Cell 1 sets category_id_2 to "12"; with no posts in it, only ad rows remain.
        page.row(1).performClick()
        waitFor { s.category_id_2 == "12" && s.adapter.data.all { it.datas.isbanner == 1 } }
        // 兴趣爱好's five sub-categories make two pages: the banner opens on the first
        list(R.id.rc_top).row(s.topadapter.data.indexOfFirst { it.name == "兴趣爱好" }).performClick()
        waitFor { s.category_id_1 == "4" }
        // Item 1 is the first real page, since the banner loop puts a copy at 0.
        assertEquals(1, banner.viewPager2.currentItem)

        // a keyword that only a flea item matches: the same tabs, the market the second
        search("高数教材")
        list(R.id.rc_top).row(1).performClick()
        waitFor { s.tiaoAdapter.data.map { it.name } == listOf("九成新高数教材") }
        // The tabs keep the same first two even when only a market item matches.
        assertEquals(listOf(-1, -2), s.topadapter.data.take(2).map { it.id })
    }

    @Test
    fun aKeywordAndItsMarketItemsLoadToTheirEnd_aRefreshANewSearchOrAHotKeywordStartAgainAtPage1() {
        val (_, token) = serverUser()
        val word = "翻页" + System.nanoTime() % 100_000
        // Each round makes one plain post and one market item (type 9, category 1), so both lists
        // reach 11, one past a page.
        repeat(11) { createPost("$word $it", token = token); createPost("$word 书 $it", "type" to 9, "category_id_1" to 1, token = token) }
        openSearch()
        search(word)
        val refresh = s.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        waitFor { result("$word 10") >= 0 }
        // Every poll starts another load-more, up to 30 seconds, until isHasMore turns false;
        // autoLoadMore then returns false.
        waitFor(30_000) { refresh.autoLoadMore(); !s.isHasMore }     // pulled up to its end
        assertFalse(refresh.autoLoadMore())
        // All 11 matching posts are there, none twice.
        assertEquals(11, s.adapter.data.count { it.datas.name.startsWith(word) })
        // its market items: to their end, and again after a pull to refresh
        list(R.id.rc_top).row(1).performClick()
        waitFor { s.tiaoAdapter.data.size == 10 }
        waitFor(30_000) { refresh.autoLoadMore(); !s.isHasMore }
        assertEquals(11, s.tiaoAdapter.data.size)
        refresh.pull()
        // The pull to refresh goes back to the first page of 10 before paging on again.
        waitFor { s.tiaoAdapter.data.size == 10 }
        waitFor(30_000) { refresh.autoLoadMore(); !s.isHasMore }
        assertEquals(11, s.tiaoAdapter.data.size)
        // a new search, then a hot keyword: each from its first page, and the next page loads again
        search(word)
        waitFor { result("$word 10") >= 0 }
        // After a new search, load-more must start again; "$word 0", the oldest post, only comes
        // with page 2.
        assertTrue(refresh.autoLoadMore())
        waitFor { result("$word 0") >= 0 }
        s.requireView().findViewById<EditText>(R.id.et_search).setText("")
        list(R.id.rc_hot).row(0).performClick()
        // A hot keyword tapped on the cleared box also starts from page 1.
        waitFor { result("留学第一周的租房经验") >= 0 }
    }

    @Test
    fun openAResultItsAuthorLikeIt_theTopAdOpensOrCloses_aGuestIsSentToLogin() {
        openSearch()
        // The top ad shows once its data has loaded.
        waitFor { s.requireView().findViewById<View>(R.id.c_ad).visibility == View.VISIBLE }
        s.requireView().click(R.id.banner_iv)
        assertEquals("https://www.smallwaves.example/search-ad", started(WebViewActivity::class.java).getStringExtra("url"))
        s.requireView().click(R.id.tv_close_ad)
        assertEquals(View.GONE, s.requireView().findViewById<View>(R.id.c_ad).visibility)
        // Closing it stores its id with a trailing comma among the hidden ids.
        assertEquals("${s.bannerInfo.id},", AdsUtils.getHideIds())
        search("选课")
        waitFor { result("选课攻略：这些课别错过") >= 0 }
        list(R.id.rc_bottom).row(result("选课攻略：这些课别错过")).performClick()
        // A guest who taps a result is sent to login.
        started(LoginActivity::class.java)

        appUser()
        openSearch()
        search("选课")
        waitFor { result("选课攻略：这些课别错过") >= 0 }
        val i = result("选课攻略：这些课别错过")
        val post = s.adapter.data[i].datas
        list(R.id.rc_bottom).row(i).performClick()
        assertEquals("${post.id}", started(PostDetailActivity::class.java).getStringExtra("id"))
        list(R.id.rc_bottom).row(i).click(R.id.c_personal_info)
        assertEquals("${post.user_id}", started(OtherPersonalCenterActivity::class.java).getStringExtra("id"))
        val likes = post.like_num
        list(R.id.rc_bottom).row(i).click(R.id.iv_dianzan)
        // The like updates the row's own object, so the flag and the count are read from post.
        waitFor { post.islike == 1 && post.like_num == likes + 1 }
        // the ad among the results opens on a tap; only its close control closes it
        val ad = s.adapter.data.indexOfFirst { it.type == ForumPostEntity.BANNER }
        // A real touch at the row's middle, so the ad view under it gets the tap.
        tap(list(R.id.rc_bottom).row(ad))
        assertEquals("https://www.smallwaves.example/rent", started(WebViewActivity::class.java).getStringExtra("url"))
        list(R.id.rc_bottom).row(ad).click(R.id.iv_close)
        assertTrue(s.adapter.data.none { it.type == ForumPostEntity.BANNER })
    }

    @Test
    fun reorderTheCategoryTabsByDrag() {
        openSearch()
        search("学")
        // The tab names before the drags, to compare with after.
        val before = s.topadapter.data.map { it.name }
        s.requireView().click(R.id.fl)
        val pop = popup()
        val rc = pop.findViewById<RecyclerView>(R.id.rc_edit_category)
        /** Drags tab [f] past tab [t]. */
        fun drag(f: Int, t: Int) {
            val from = rc.row(f)
            val to = rc.row(t)
            // The drop point lies half a row's width past the far edge of the target, so the
            // dragged cell passes it.
            val x = if (t > f) to.right + from.width / 2f else to.left - from.width / 2f
            fun touch(action: Int, x: Float) = MotionEvent.obtain(0, 0, action, x, from.top + from.height / 2f, 0)
            // The down event comes first so that the touch helper follows the gesture that
            // startDrag then claims.
            rc.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from.left + from.width / 2f))
            (rc.getItemDecorationAt(0) as ItemTouchHelper).startDrag(rc.getChildViewHolder(from))
            // the first move only hands the gesture to the drag
            repeat(2) { rc.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x)) }
            // The up event ends the drag, and settle(300) lets the drop finish.
            rc.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x))
            settle(300)
        }
        // the schools and the flea market (the first two) stay: neither moves, nothing is put before them
        drag(0, 1)
        drag(2, 1)
        drag(2, 3)
        // Closing the editor hands the new order to the tabs: the first two unchanged, then tabs 3
        // and 2 swapped.
        pop.click(R.id.vi)
        assertEquals(before.take(2) + listOf(before[3], before[2]) + before.drop(4), s.topadapter.data.map { it.name })
    }
}
