/*
 * Shows a paged list of forum posts for a chosen first-level and second-level category, with the
 * second-level categories laid out four to a page in a banner above the list. Three shared
 * LiveData streams in WaveViewModelManager start reloads: a new category selection resets both
 * category ids and the page, while the refresh flag or a second-category pick only resets the
 * page. Every path ends in getForumListData, which asks ForumViewModel for one page and hands the
 * posts to setData. Pull-to-refresh and load-more move the page counter. initData must run before
 * setListener, because the listeners use adapter.
 */
package com.lannotor.waves.ui.forum

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.entity.PostEntity
import com.lannotor.waves.manager.NoLinearLayoutManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.utils.SPUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.android.synthetic.main.fragment_forun_forum.view.*

class ForumForumFragment : BaseFragment() {

    lateinit var adapter: ForumAdapter
    lateinit var forumViewModel: ForumViewModel
    // Set after each successful response and read by load-more to decide between fetching the next
    // page and showing the no-more-data footer.
    var isHasMore = false
    // Backing list handed to ForumAdapter; setData changes it in place, so the adapter sees the
    // rows once notified.
    var data = ArrayList<ForumPostEntity>()
    var category_id_1 = ""
    var category_id_2 = ""
    var sonCategory = ArrayList<CategoryEntity.Category.SonCategory>()
    // One-based page number; a value of 1 makes setData replace the list instead of appending.
    var page = 1
    override fun initData() {
        super.initData()
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        requireView().rc_bottom.layoutManager =
            NoLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter = ForumAdapter(data)
        requireView().rc_bottom.adapter = adapter
        // The emitted list is read by position: index 0 must be the first-level id String and
        // index 1 the second-level list, otherwise the casts throw.
        WaveViewModelManager.formalForum.observe(this, Observer<ArrayList<Any>> {
            sonCategory = it[1] as ArrayList<CategoryEntity.Category.SonCategory>
            category_id_1 = it[0] as String
            page = 1
            setSecondCategoryInfo(sonCategory)
            // category_id_2 is only changed when the list has items, so an empty list leaves the
            // previously chosen second-level id in the request.
            if (sonCategory.size > 0) {
                category_id_2 = sonCategory[0].id.toString()
            }
            getForumListData()
        })
        // The Boolean value is ignored; any emission reloads page 1 with the current ids.
        WaveViewModelManager.refreshForum.observe(this, Observer<Boolean> {
            page = 1
            getForumListData()
        })
        // Only the second-level id changes; category_id_1 keeps the value from the last
        // formalForum emission.
        WaveViewModelManager.secondCategory.observe(this, Observer<CategoryEntity.Category.SonCategory> {
            category_id_2 = it.id.toString()
            page = 1
            getForumListData()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_forun_forum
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

    // Each call attaches a new banner adapter and another page-change listener to the same Banner,
    // then fills the adapter with pages of at most four categories.
    private fun setSecondCategoryInfo(sonCategory: List<CategoryEntity.Category.SonCategory>) {
        var bannerData = ArrayList<ArrayList<CategoryEntity.Category.SonCategory>>()
        val bannerAdapter = ForumBannerAdapter(bannerData)
        (requireView().banner_forum as Banner<*, ForumBannerAdapter>).setAdapter(bannerAdapter)
        var temp = ArrayList<CategoryEntity.Category.SonCategory>()
        var count = 0
        // Reset so a new category list starts on the first banner page; onPageSelected updates it
        // and tells every inner adapter to rebind against the new value.
        BannerPageInfo.currentPage = 0
        requireView().banner_forum.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                BannerPageInfo.currentPage = position
                bannerAdapter.adapters.forEach { it.notifyDataSetChanged() }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // With no second-level categories the card is hidden and the new banner adapter stays
        // empty.
        if (sonCategory.isEmpty()) {
            requireView().card.visibility = View.GONE
        } else {
            // split the second categories into banner pages of four
            for (j in 0 until sonCategory.size) {
                // Trace for 10 categories: items 1–4 raise count to 4, item 5 flushes that page
                // and starts a new one, item 9 does the same, and the loop ends with count 2. This
                // gives pages of 4, 4 and 2.
                if (count == 4) {
                    bannerData.add(temp)
                    count = 0
                    temp = ArrayList<CategoryEntity.Category.SonCategory>()
                    temp.add(sonCategory[j])
                } else {
                    temp.add(sonCategory[j])
                }
                count++
            }
            // Adds the last page, which also covers a list whose size is an exact multiple of
            // four, since count then ends at 4.
            if(count!=0){
                bannerData.add(temp)
            }
            // The dot indicator is shown only when there is more than one page to swipe between.
            if (bannerData.size > 1) {
                requireView().banner_forum.setIndicator(CircleIndicator(requireContext()))
            } else {
                requireView().banner_forum.removeIndicator()
            }
            (requireView().banner_forum as Banner<List<CategoryEntity.Category.SonCategory>, ForumBannerAdapter>).setDatas(bannerData as List<List<CategoryEntity.Category.SonCategory>>)
            requireView().banner_forum.start()
            requireView().card.visibility = View.VISIBLE
        }
    }

    override fun setListener() {
        super.setListener()
        requireView().refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                getForumListData()
            }

        })
        requireView().refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // page is only advanced here; getForumListData steps it back if the request fails.
                if (isHasMore) {
                    page++
                    getForumListData()
                } else {
                    requireView().refresh.finishLoadMoreWithNoMoreData()
                }

            }
        })
        adapter.setOnItemClickListener(object :
            BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                i: Int
            ) {
                // Ordinary rows open the post by its own id. Banner rows open posts_id, or the web
                // page when posts_id is 0; with an empty url nothing happens.
                if (this@ForumForumFragment.adapter.data[i]?.type != ForumPostEntity.BANNER) {
                    startActivity(
                        Intent(
                            requireContext(),
                            PostDetailActivity::class.java
                        ).putExtra("id", this@ForumForumFragment.adapter.data[i]?.datas?.id.toString())
                    )
                } else {
                    if (this@ForumForumFragment.adapter.data[i]?.datas?.posts_id == 0) {
                        if (!TextUtils.isEmpty(this@ForumForumFragment.adapter.data[i]?.datas?.url)) {
                            startActivity(
                                Intent(
                                    requireContext(),
                                    WebViewActivity::class.java
                                ).putExtra("url", this@ForumForumFragment.adapter.data[i]?.datas?.url)
                            )
                        }
                    } else {
                        startActivity(
                            Intent(
                                requireContext(),
                                PostDetailActivity::class.java
                            ).putExtra("id",
                                this@ForumForumFragment.adapter.data[i]?.datas?.posts_id.toString()
                            )
                        )
                    }
                }
            }
        })
        adapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.iv_buttom_right -> {
                    // Rows without post data ignore the tap.
                    val datas=adapter.data[i]?.datas?:return@setOnItemChildClickListener
                // The local like flag and count change only after the server answers with code 0.
                // Each tap adds a fresh observer scoped to the activity.
                if (datas.islike == 0) {
                    forumViewModel.like(datas.id.toString())
                        .observe(requireActivity(), Observer<BaseResponse<Any>> {
                            if(it.code==0){
                                datas.islike = 1
                                datas.like_num = datas.like_num + 1
                                this.adapter.notifyDataSetChanged()
                            }
                        })
                } else {
                    forumViewModel.unlike(datas.id.toString())
                        .observe(requireActivity(), Observer<BaseResponse<Any>> {
                            if(it.code==0){
                                datas.islike = 0
                                datas.like_num = datas.like_num - 1
                                this.adapter.notifyDataSetChanged()
                            }
                        })
                }
            }
                R.id.tv_delete -> {
                    // The row is reported through AdsUtils and removed locally at once, without
                    // waiting for any result.
                    AdsUtils.update(adapter.data[i]?.datas?.id.toString())
                    this.adapter.data.removeAt(i)
                    this.adapter.notifyDataSetChanged()
                }
                R.id.c_personal_info -> {
                        // The stored user id is compared as a string with the post author's id; a
                        // match opens the user's own profile screen.
                        if (SPUtils.getInstance().getString(WavesConstant.USERID) != adapter.data[i]?.datas?.user_id.toString()) {
                            startActivity(
                                Intent(
                                    requireContext(),
                                    OtherPersonalCenterActivity::class.java
                                ).putExtra("id", adapter.data[i]?.datas?.user_id.toString())
                            )
                        } else {
                            startActivity(
                                Intent(
                                    requireContext(),
                                    SelfPersonalCenterActivity::class.java
                                )
                            )
                        }
                }
            }
        }
    }

    private fun getForumListData() {
        // The literal "3" and App.cityId are sent as given, together with both category ids and
        // the current page.
        forumViewModel.forumList("3", App.cityId, category_id_1, category_id_2, page = page)
            .observe(this,
                Observer<BaseResponse<PostEntity>> {
                    // A null response skips the data update but still stops both spinners below.
                    if(it!=null){
                        // Example: with a total of 25, after pages of 10 the row count goes 10 and
                        // then 20, so isHasMore stays true until 25. Rows are counted as stored,
                        // so banner rows count and deleted rows lower the count.
                        if(it.code==0){
                            setData(it.data.posts_list.data)
                            // The total is compared with the item count once this response's
                            // posts are set.
                            isHasMore = it.data.posts_list.total > adapter.data.size
                        }else if(page>1){
                            // A failed page is asked for again by the next load-more.
                            page--
                        }
                    }
                    // Both are called whichever gesture started the request, so neither indicator
                    // is left spinning.
                    requireView().refresh.finishLoadMore()
                    requireView().refresh.finishRefresh()
                })
    }

    private fun setData(it: List<PostEntity.PostsList.DataX>?) {
        // Page 1 clears the old rows and scrolls to the top before the new posts are added.
        if(page==1){
            data.clear()
            requireView().rc_bottom.smoothScrollToPosition(0)
            adapter.notifyDataSetChanged()
        }
        it?.forEach {
            // Checks run in order, so a post flagged isbanner is a BANNER even with three covers.
            // Otherwise 3 or more covers gives THREE, 1–2 gives LEFTTEXTRIGHTPIC, and 0 gives
            // ALLTEXT.
            if (it.isbanner==1) {
                data.add(ForumPostEntity(ForumPostEntity.BANNER, it))
            } else if (it.covers.size >= 3) {
                data.add(ForumPostEntity(ForumPostEntity.THREE, it))

            } else if (it.covers.size in 1..2) {
                data.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC, it))
            } else {
                data.add(ForumPostEntity(ForumPostEntity.ALLTEXT, it))
            }
        }
        // A single full refresh covers both the replaced and the appended cases.
        adapter.notifyDataSetChanged()
    }


}
