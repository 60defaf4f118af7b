/*
 * Robolectric tests of the forum's lists, run against the test server's data: the schools of a
 * city, a school's forum, the flea market and a category's posts. Row taps are checked by the
 * Intent that started() returns, which the test then uses to build the target activity itself.
 * Paging goes through SmartRefreshLayout's load-more and pull calls, with ten rows per page. Tests
 * that count rows exactly first switch App.cityId to a city whose posts only that test creates,
 * and the post names carry System.nanoTime() so that repeated runs against the same server stay
 * distinct.
 */
package com.lannotor.waves.forum

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.clickIn
import com.lannotor.waves.row
import com.lannotor.waves.pull
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.forum.ForumForumFragment
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.forum.ForumSchoolFragment
import com.lannotor.waves.ui.forum.ForumTiaosaoFragment
import com.lannotor.waves.ui.forum.SchoolForumActivity
import com.lannotor.waves.ui.forum.SelectPotionRightAdapter
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.utils.SPUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.lannotor.waves.waitFor
import com.lannotor.waves.started
import com.lannotor.waves.settle
import com.lannotor.waves.createPost

/** The forum's lists: schools, a school's forum, the flea market, a category's posts, and what a row offers. */
@RunWith(RobolectricTestRunner::class)
class ForumListsTest {
    /**
     * Same preparation as the other forum tests: a running server, cleared shared LiveData, and 上海
     * with "102" as the city. No user is signed out here.
     */
    @Before
    fun setUp() {
        TestServer.ensure()
        resetShared()
        App.province = "中国"; App.city = "上海"; App.cityId = "102"
    }

    /**
     * Ad rows of type BANNER are mixed into the adapter; posts() drops them and keeps only the
     * post names.
     */
    private fun ForumForumFragment.posts() = adapter.data.filter { it.type != ForumPostEntity.BANNER }.map { it.datas.name }

    @Test
    fun schoolsOfTheCityOpenTheirForum() {
        val schools = openForum().fragments[0] as ForumSchoolFragment
        // The schools are compared by their `first` field, one value per school in list order.
        waitFor { schools.schoolAdapter.data.map { it.first } == listOf("F", "S", "T") }
        schools.requireView().findViewById<RecyclerView>(R.id.rc_school).row(0).performClick()
        val i = started()
        assertEquals(SchoolForumActivity::class.java.name to "4", i.component!!.className to i.getStringExtra("school_id"))
        // The activity is built from the captured Intent, so it receives exactly the extras that
        // the row click set.
        val a = Robolectric.buildActivity(SchoolForumActivity::class.java, i).setup().get()
        waitFor { a.findViewById<TextView>(R.id.tv_name).text == "复旦大学" && a.adapter.data.any { it.datas.name == "复旦图书馆自习座位指南" } }
    }

    @Test
    fun fleaMarketBySubCategoryOpensItemsInPostDetail() {
        // With city "1" the market is expected to list exactly one item, 九成新高数教材.
        App.cityId = "1"
        val f = openForum()
        f.requireView().findViewById<RecyclerView>(R.id.rc_top).row(1).performClick()
        val market = f.fragments[1] as ForumTiaosaoFragment
        waitFor { market.view != null && market.tiaoAdapter.data.map { it.name } == listOf("九成新高数教材") }
        pickSubCategory(market.requireView(), "数码")
        waitFor { market.tiaoAdapter.data.map { it.name } == listOf("二手显示器 24寸") }
        market.requireView().findViewById<RecyclerView>(R.id.rc_tiaosao).row(0).performClick()
        val i = started()
        // The detail screen is told that it shows a market item (isTiaosao true), and the id
        // travels as a String copy of the item's Int id.
        assertEquals(listOf(PostDetailActivity::class.java.name, true, market.tiaoAdapter.data[0].id.toString()),
            listOf(i.component!!.className, i.getBooleanExtra("isTiaosao", false), i.getStringExtra("id")))
        // The comment is created straight on the server before the detail screen opens, so the
        // screen must load it from there.
        signIn()
        TestServer.call("api/comment/create", "posts_id" to i.getStringExtra("id")!!, "content" to "还在吗", token = token())
        val detail = Robolectric.buildActivity(PostDetailActivity::class.java, i).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.tv_post_title).text == "二手显示器 24寸" && detail.postdiscussicAdapter.data.any { it.content == "还在吗" } }
    }

    @Test
    fun fleaMarketStartsAgainAtPageOneForACategoryTheTabOrACity() {
        signIn()
        // Only this test creates posts in city 202, so the exact list checks below cannot pick up
        // other tests' items.
        App.cityId = "202"     // 大阪: no other test lists its market
        // Eleven items in category 1, reversed so the newest comes first. Page one is 旧书11 … 旧书2
        // (ten items) and page two holds only 旧书1.
        val books = (1..11).map { "旧书$it-${System.nanoTime()}" }.onEach { createPost(it, "type" to 9, "category_id_1" to 1, "city_id" to 202) }.reversed()
        // One item in category_id_1 2, the category that the 数码 pick lists here.
        val screen = "显示器-${System.nanoTime()}".also { createPost(it, "type" to 9, "category_id_1" to 2, "city_id" to 202) }
        val f = openForum()
        val tabs = f.requireView().findViewById<RecyclerView>(R.id.rc_top)
        tabs.row(1).performClick()
        val market = f.fragments[1] as ForumTiaosaoFragment
        val shown = { market.tiaoAdapter.data.map { it.name } }
        // The first load stops at ten of the eleven items.
        waitFor { market.view != null && shown() == books.take(10) }
        val refresh = market.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        val toTheEnd = {
            settle()        // each page-1 load (the tab's signal, the categories' pick) lands before page 2 is asked for
            assertTrue(refresh.autoLoadMore())
            waitFor { shown() == books }
            refresh.autoLoadMore()      // the footer shows no more
        }
        toTheEnd()
        pickSubCategory(market.requireView(), "数码")
        waitFor { shown() == listOf(screen) }
        pickSubCategory(market.requireView(), "二手书")
        // Going back to 二手书 must start again from page one, ten items, not keep the eleven seen
        // before.
        waitFor { shown() == books.take(10) }
        toTheEnd()
        tabs.row(2).performClick()
        // Leaving the tab and returning resets paging to page one as well.
        tabs.row(1).performClick()      // the market tab again
        waitFor { shown() == books.take(10) }
        toTheEnd()
        f.requireView().findViewById<TextView>(R.id.tv_location).performClick()     // another city
        val right = PopUtils.popupWindow.contentView.findViewById<RecyclerView>(R.id.rl_right)
        waitFor { (right.adapter as SelectPotionRightAdapter).data.any { it.name == "北京" } }
        right.row((right.adapter as SelectPotionRightAdapter).data.indexOfFirst { it.name == "北京" }).performClick()
        // After switching to 北京 ("101"), none of the items posted in city 202 may still be shown.
        waitFor { App.cityId == "101" && shown().none { it in books } }
    }

    @Test
    fun categoryPostsBySubCategoryRefreshAndLoadMore() {
        signIn()
        // City 105 holds only this test's posts.
        App.cityId = "105"
        val names = (1..12).map { "校招$it-${System.nanoTime()}" }
        // Twelve posts in category 3, sub-category 32, the pair that the 求职实习 tab and the 校招 pick
        // show. Page one shows the newest ten and page two the last two.
        names.forEach { createPost(it, "type" to 1, "category_id_1" to 3, "category_id_2" to 32, "city_id" to 105) }
        val f = openForum()
        val tab = f.topadapter.data.indexOfFirst { (it as CategoryEntity.Category).name == "求职实习" }
        f.requireView().findViewById<RecyclerView>(R.id.rc_top).row(tab).performClick()
        val forum = f.fragments[2] as ForumForumFragment
        waitFor { forum.view != null && forum.category_id_1 == "3" }
        pickSubCategory(forum.requireView(), "校招")
        waitFor { forum.posts() == names.reversed().take(10) }
        val refresh = forum.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.autoLoadMore()
        waitFor { forum.posts() == names.reversed() }
        // A pull-to-refresh reloads page one, cutting the list back to ten.
        refresh.pull()
        waitFor { forum.posts() == names.reversed().take(10) }
        refresh.autoLoadMore()      // after a refresh the second page comes again
        waitFor { forum.posts() == names.reversed() }
    }

    @Test
    fun rowsLikeHideAdOpenAuthorAndPictures() {
        // A signed-in user is needed for the like toggles.
        signIn()
        val f = openForum()
        f.requireView().findViewById<RecyclerView>(R.id.rc_top).row(2).performClick()
        val forum = f.fragments[2] as ForumForumFragment
        waitFor { forum.view != null && forum.adapter.data.any { it.datas.name == "留学第一周的租房经验" } }
        val rc = forum.requireView().findViewById<RecyclerView>(R.id.rc_bottom)
        // The row index is looked up again before each click, because it is read from the
        // adapter's current data.
        val row = { forum.adapter.data.indexOfFirst { it.datas.name == "留学第一周的租房经验" } }
        // The same post object is kept, so the like checks require the app to update this instance
        // in place.
        val post = forum.adapter.data[row()].datas
        val likes = post.like_num
        // The first tap likes the post and raises like_num by one; the second tap undoes both.
        rc.clickIn(row(), R.id.iv_buttom_right)
        waitFor { post.islike == 1 && post.like_num == likes + 1 }
        rc.clickIn(row(), R.id.iv_buttom_right)
        waitFor { post.islike == 0 && post.like_num == likes }
        rc.clickIn(row(), R.id.c_personal_info)
        var i = started()
        assertEquals(OtherPersonalCenterActivity::class.java.name to post.user_id.toString(), i.component!!.className to i.getStringExtra("id"))
        rc.clickIn(row(), R.id.iv_right)
        i = started()
        // Tapping the picture opens the preview at position 0.
        assertEquals(WavesPicturePreviewActivity::class.java.name to 0, i.component!!.className to i.getIntExtra("position", -1))
        // After a short settle, the preview's shared LiveData must hold exactly the post's covers.
        settle(100)
        assertEquals(post.covers, WaveViewModelManager.pictures.value)

        val ad = forum.adapter.data.indexOfFirst { it.type == ForumPostEntity.BANNER }
        val adId = forum.adapter.data[ad].datas.id
        // Hiding an ad removes every BANNER row at once and records the ad's id in AdsUtils'
        // comma-separated hidden ids.
        rc.clickIn(ad, R.id.tv_delete)
        assertTrue(forum.adapter.data.none { it.type == ForumPostEntity.BANNER })
        assertTrue(AdsUtils.getHideIds().split(",").contains(adId.toString()))

        // a school's forum: like and hide its ad the same way
        SPUtils.getInstance().put(App.currentDate, "")
        val a = Robolectric.buildActivity(SchoolForumActivity::class.java, Intent().putExtra("school_id", "4")).setup().get()
        waitFor { a.adapter.data.any { it.datas.name == "复旦图书馆自习座位指南" } && a.adapter.data.any { it.type == ForumPostEntity.BANNER } }
        val schoolRc = a.findViewById<RecyclerView>(R.id.rc_forum)
        val p = a.adapter.data.first { it.datas.name == "复旦图书馆自习座位指南" }.datas
        // The row is found by identity (===), so the like is checked on the very object that was
        // taken from the list.
        schoolRc.clickIn(a.adapter.data.indexOfFirst { it.datas === p }, R.id.iv_dianzan)
        waitFor { p.islike == 1 }
        // The school forum's ad is closed with R.id.iv_close instead of tv_delete, and it must
        // leave no BANNER row either.
        schoolRc.clickIn(a.adapter.data.indexOfFirst { it.type == ForumPostEntity.BANNER }, R.id.iv_close)
        assertTrue(a.adapter.data.none { it.type == ForumPostEntity.BANNER })
    }
}
