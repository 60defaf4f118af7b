/*
 * Shows a paged list of market posts for one sub-category and the current city, under a banner
 * that pages the sub-categories four at a time. At startup the categories are fetched, the first
 * one's id goes into tiaoSaoId, and page 1 of its list is loaded. Later category picks, forum
 * refreshes and category reloads arrive through WaveViewModelManager observers. page, isHasMore
 * and tiaoSaoId are shared by every loader, and page is reset to 1 before each fresh load.
 * Pull-to-refresh and load-more drive the same list request.
 */
package com.lannotor.waves.ui.forum

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.entity.TiaoSanSecondCategoryEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.fragment_forun_tiaosao.*

/**
 * 闲置
 */
class ForumTiaosaoFragment: BaseFragment() {

    val tiaoAdapter: ForumCarAdapter by lazy {
        ForumCarAdapter()
    }

    lateinit var forumViewModel: ForumViewModel

    // Next page to request, counted from 1. Load-more bumps it, and a failed later page puts it
    // back by one.
    var page = 1
    // Set after each successful load by comparing the server's total with the rows held. Load-more
    // reads it to decide between fetching and showing the no-more footer.
    var isHasMore = false

    // Category id sent with each list request, kept as a string. It stays empty until a category
    // arrives.
    var tiaoSaoId = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_forun_tiaosao
    }

    override fun initData() {
        super.initData()
        // Must be assigned before the observers below, since each of them can end in
        // getTiaoSaoList, which uses this model.
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        rc_tiaosao.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL, false
        )
        rc_tiaosao.adapter = tiaoAdapter
        // A picked sub-category switches the list to its id and reloads from page 1.
        WaveViewModelManager.secondCategory.observe(this, Observer {
            tiaoSaoId = it.id.toString()
            page = 1
            getTiaoSaoList()
        })
        WaveViewModelManager.refreshForum.observe(this, Observer {
            page = 1
            getTiaoSaoList()
        })
        // Reloads the categories, which again selects the first one and reloads its list.
        WaveViewModelManager.tiaosao.observe(this, Observer {
            page = 1
            getTiaosaoSecond()
        })
        getTiaosaoSecond()
    }

    override fun setListener() {
        super.setListener()
        // A row with a url opens it in the web view. Any other row opens the post detail with
        // isTiaosao set and the row id passed as a string.
        tiaoAdapter.setOnItemClickListener { _, _, position ->
            if (!TextUtils.isEmpty(tiaoAdapter.data[position].url)) {
                startActivity(Intent(requireContext(),
                    WebViewActivity::class.java)
                    .putExtra("url", tiaoAdapter.data[position].url))
            } else {
                startActivity(
                    Intent(requireContext(), PostDetailActivity::class.java)
                        .putExtra("isTiaosao", true).putExtra("id", tiaoAdapter.data[position].id.toString())
                )
            }
        }
        refresh.setOnRefreshListener {
            page = 1
            getTiaoSaoList()
        }
        refresh.setOnLoadMoreListener {
            // Load-more asks for the next page only when the last answer showed rows beyond those
            // already held.
            if (isHasMore) {
                page++
                getTiaoSaoList()
            } else {
                refresh.finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .reset()
            .fullScreen(true)
            .autoDarkModeEnable(true)
            .statusBarColor(R.color.white)
            .keyboardEnable(false)
            .navigationBarEnable(false)
            .init()
    }

    private fun getTiaoSaoList() {
        forumViewModel.marketList(tiaoSaoId, App.cityId, page).observe(this, Observer {
            // Page 1 replaces the list, as on refresh or a category change, and the footer can
            // load more again. Later pages are appended. A failed answer has no rows: a failed
            // later page is asked for again by the next load-more.
            if (it.code == 0) {
                if (page == 1) {
                    tiaoAdapter.setNewData(it.data.posts_list.data)
                    refresh.setNoMoreData(false)
                } else {
                    tiaoAdapter.addData(it.data.posts_list.data)
                }
                // Example: a total of 25 with 20 rows held gives true. After page 2 adds the last
                // 5, 25 > 25 is false, so the next load-more shows the no-more footer.
                isHasMore = it.data.posts_list.total > tiaoAdapter.data.size
            } else if (page > 1) {
                page--
            }
            // Both spinners are stopped whichever gesture started the load, so neither stays up
            // after a failure.
            refresh.finishRefresh()
            refresh.finishLoadMore()
        })
    }


    private fun getTiaosaoSecond() {
        forumViewModel.marketCategory().observe(this, Observer<BaseResponse<TiaoSanSecondCategoryEntity>> {
            // A failed answer (no network, a server error) has no data and changes nothing.
            if (it.code != 0) return@Observer
            // With no categories, tiaoSaoId and the list keep what they had, and only the banner
            // card is hidden.
            if (it.data.category_list.isNotEmpty()) {
                tiaoSaoId = it.data.category_list[0].id.toString()
                getTiaoSaoList()
            }
            val list =
                it.data.category_list.map { CategoryEntity.Category.SonCategory(it.id, it.image, it.name) }
            setSecondCategoryInfo(
                list
            )
        })
    }

    private fun setSecondCategoryInfo(sonCategory: List<CategoryEntity.Category.SonCategory>) {
        // Resets the shared selected page so it matches the fresh banner adapter, which starts on
        // page 0.
        BannerPageInfo.currentPage = 0
        val mDatas = ArrayList<ArrayList<CategoryEntity.Category.SonCategory>>()
        var mAdapterDatas = ArrayList<CategoryEntity.Category.SonCategory>()
        val bannerAdapter =
            ForumBannerAdapter(mDatas)
        (banner_forum as Banner<*, ForumBannerAdapter>).setAdapter(bannerAdapter)
        banner_forum.addOnPageChangeListener(object: OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Records the shown page in BannerPageInfo and redraws every inner adapter so each can
            // read the new page.
            override fun onPageSelected(position: Int) {
                BannerPageInfo.currentPage = position
                bannerAdapter.adapters.forEach {
                    it.notifyDataSetChanged()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // The adapter has already been set with no pages, so an empty list only hides the card.
        if (sonCategory.isEmpty()) {
            card.visibility = View.GONE
            return
        }
        // group categories into pages of four
        sonCategory.forEach {
            // Example: 9 categories make pages of 4, 4 and 1, because the 5th and 9th items each
            // start a new page.
            if (mAdapterDatas.size == 4) {
                mDatas.add(mAdapterDatas)
                mAdapterDatas = ArrayList()
                mAdapterDatas.add(it)
            } else {
                mAdapterDatas.add(it)
            }
        }
        // Adds the last, partly filled page, which is never empty here because the early return
        // has ruled out an empty input.
        if (mAdapterDatas.size != 0) {
            mDatas.add(mAdapterDatas)
        }
        // A single page needs no dots, so the indicator is shown only for two or more pages.
        if (mDatas.size > 1) {
            banner_forum.indicator = CircleIndicator(requireContext())
        } else {
            banner_forum.removeIndicator()
        }
        (banner_forum as Banner<List<CategoryEntity.Category.SonCategory>, ForumBannerAdapter>).setDatas(mDatas as List<List<CategoryEntity.Category.SonCategory>>)
        banner_forum.start()
        card.visibility = View.VISIBLE
    }
}
