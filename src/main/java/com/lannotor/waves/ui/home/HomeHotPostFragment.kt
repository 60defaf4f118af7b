/*
 * Shows a paged feed of hot posts in a RecyclerView wrapped in a SmartRefreshLayout, fetched
 * through ForumViewModel.forumList with the fixed value "2" and the current page. Each fetched
 * post is wrapped in a HomeHotPostEntity whose row type comes from its banner flag, cover count,
 * first-cover aspect ratio and video field. The fields page, data and isHasMore are shared by
 * onResume, the refresh and load-more listeners, and the response observer; a page of 1 replaces
 * the list, and any other page appends to it. Clicks on rows and their children open the preview,
 * share, login, profile, detail or web screens, remove the row, or toggle a like in place.
 */
package com.lannotor.waves.ui.home

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.entity.PostEntity
import com.lannotor.waves.entity.SizeBean
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.forum.ForumViewModel
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.ShareUtils
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.widget.IntenalHeader

class HomeHotPostFragment : BaseFragment() {

    /**
     * Assigned only in initData, so getPostData throws UninitializedPropertyAccessException if it
     * runs before initData.
     */
    lateinit var forumViewModel: ForumViewModel

    override fun initData() {
        super.initData()
        // ViewModelProvider(this) scopes the view model to this fragment rather than to its
        // activity.
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // view!! throws if there is no fragment view yet, so this setup needs a created view.
        view!!.findViewById<RecyclerView>(R.id.rc_hot_post).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.rc_hot_post).adapter = adapter
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setRefreshHeader(IntenalHeader(requireContext(),R.layout.classics_header))
        // The adapter was built on this same list, and setData only mutates data and notifies, so
        // the adapter must keep reading from data for new rows to appear.
        adapter.setNewData(data)
    }

    /**
     * The scroll is posted to the RecyclerView so it runs after any pending layout; a null view
     * skips it, and any exception is swallowed.
     */
    override fun scrool() {
        try {
            view?.findViewById<RecyclerView>(R.id.rc_hot_post)?.post {
                view?.findViewById<RecyclerView>(R.id.rc_hot_post)?.scrollToPosition(0)
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Posts are requested again on every resume, from page 1, which replaces the list.
        page = 1
        getPostData()
    }

    /**
     * Only calls super, so hiding or showing the fragment does not reload posts.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Starts false, so a load-more before the first successful answer ends with "no more data"
     * instead of fetching page 2.
     */
    var isHasMore = false
    /**
     * Holds the wrapped rows and is cleared only when a page-1 answer arrives.
     */
    var data = ArrayList<HomeHotPostEntity>()
    val adapter = HomeHotPostAdapter(data)
    /**
     * A 1-based page number that load-more raises, refresh and resume reset to 1, and a failed
     * answer lowers again.
     */
    var page = 1

    private fun getPostData() {
        // Each call observes a new LiveData with the fragment as lifecycle owner, so the answer is
        // delivered only while the fragment is at least started.
        forumViewModel.forumList("2", page = page).observe(this,
            object : Observer<BaseResponse<PostEntity>> {
                override fun onChanged(t: BaseResponse<PostEntity>?) {
                    // A null response changes nothing, so the list and both spinners stay as they
                    // were.
                    if (t != null) {
                        if (t.code == 0) {
                            setData(t.data.posts_list.data)
                            // This runs once setData has set this page, so the server total is
                            // compared with every row shown. Load-more stays enabled while that
                            // total is greater.
                            isHasMore = t.data.posts_list.total > adapter.data.size
                        } else {
                            // A failed answer stops both spinners, and the next load-more asks
                            // for this page again.
                            if (page > 1) page--
                            view!!.findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                            view!!.findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                        }
                    }
                }
            })
    }

    /**
     * Banner comes first, so a banner with covers is still a BANNER row. Worked cases: 3 covers
     * gives THREE; 1 cover sized 1200x500 gives a ratio of 2.4 and SINGLEHEIGHT; 800x600 gives
     * 1.33 and SINGLEWIDTH; no covers with a non-empty video gives VIDEO, otherwise ALLTEXT.
     */
    private fun setData(it: List<PostEntity.PostsList.DataX>) {
        if (page == 1) {
            data.clear()
            // Re-enables load-more after an earlier finishLoadMoreWithNoMoreData.
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(false)
        }
        it.forEach {
            if (it.isbanner == 1) {
                this.data.add(HomeHotPostEntity(HomeHotPostEntity.BANNER, it))
            } else if (it.covers.size >= 3) {
                this.data.add(HomeHotPostEntity(HomeHotPostEntity.THREE, it))
            } else if (1 <= it.covers.size && 2 >= it.covers.size) {
                //需要根据宽高比来处理
                val bean: SizeBean = it.covers_size[0]
                //宽高比
                val mProportion =
                    (bean.imagewidth.toInt() * 1.0f) / bean.imageheight.toInt()
                // The division is a Float division, so it does not throw. A ratio of exactly 2
                // goes to SINGLEWIDTH. A height of 0 with a positive width gives Infinity and
                // SINGLEHEIGHT, and 0x0 gives NaN, which fails the comparison and gives
                // SINGLEWIDTH.
                if (mProportion > 2) {
                    this.data.add(
                        HomeHotPostEntity(
                            HomeHotPostEntity.SINGLEHEIGHT,
                            it
                        )
                    )
                } else {
                    this.data.add(
                        HomeHotPostEntity(
                            HomeHotPostEntity.SINGLEWIDTH,
                            it
                        )
                    )
                }
            } else {
                if (!TextUtils.isEmpty(it.video)) {
                    this.data.add(HomeHotPostEntity(HomeHotPostEntity.VIDEO, it))
                } else {
                    this.data.add(HomeHotPostEntity(HomeHotPostEntity.ALLTEXT, it))
                }
            }
        }

        // Both spinners are stopped whether the answer came from a refresh or a load-more.
        adapter.notifyDataSetChanged()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_hot_post
    }

    override fun setListener() {
        // position indexes adapter.data, the same list that setData fills and the unlike branch
        // shrinks.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_data -> {
                    // The cast needs covers to be an ArrayList or null, or it throws
                    // ClassCastException; the preview is then started at index 0.
                    WaveViewModelManager.pictures.postValue(adapter.data[position]?.datas?.covers as ArrayList<String>?)
                    startActivity(
                        Intent(
                            requireContext(),
                            WavesPicturePreviewActivity::class.java
                        ).putExtra("position", 0)
                    )
                }
                R.id.iv_share -> {
                    // 0 微信好友
                    // 1 微信朋友圈
                    // 2 qq空间
                    // 3 qq
                    PopUtils.sharePop {
                        when (it) {
                            // The share uses the first cover, or an empty string when there are
                            // none. Cases 0 and 1 differ only in the third argument to shareWx,
                            // and a null name skips the share entirely.
                            0 ->{
                                var cover = ""
                                if (adapter.data[position]?.datas?.covers.isNullOrEmpty()) {
                                    cover = ""
                                } else {
                                    cover = adapter.data[position]?.datas?.covers?.get(0) ?: ""
                                }
                                adapter.data[position]?.datas?.name?.let {
                                    ShareUtils.shareWx(
                                        it,adapter.data[position]?.datas?.content ?: "",
                                        0,cover
                                    )
                                }
                            }
                            1 ->{
                                var cover = ""
                                if (adapter.data[position]?.datas?.covers.isNullOrEmpty()) {
                                    cover = ""
                                } else {
                                    cover = adapter.data[position]?.datas?.covers?.get(0) ?: ""
                                }
                                adapter.data[position]?.datas?.name?.let {
                                    ShareUtils.shareWx(
                                        it,adapter.data[position]?.datas?.content ?: "",
                                        1,cover
                                    )
                                }
                            }
                            2 -> {
                                var cover = ArrayList<String>()
                                if (adapter.data[position]?.datas?.covers.isNullOrEmpty()) {
                                    cover = arrayListOf()
                                } else {
                                    // Unlike the other targets, the Qzone share gets the whole
                                    // cover list rather than only the first cover.
                                    cover = adapter.data[position]?.datas?.covers as ArrayList<String>
                                }
                                ShareUtils.shareToQzone(
                                    adapter.data[position]?.datas?.name ?: "",
                                    adapter.data[position]?.datas?.content ?: "",
                                    cover
                                )
                            }
                            3 -> {
                                var cover = ""
                                if (adapter.data[position]?.datas?.covers.isNullOrEmpty()) {
                                    cover = ""
                                } else {
                                    cover = adapter.data[position]?.datas?.covers?.get(0) ?: ""
                                }
                                // A null name or content is shared as an empty text.
                                ShareUtils.shareQQ(
                                    adapter.data[position]?.datas?.name ?: "",
                                    adapter.data[position]?.datas?.content ?: "",
                                    cover
                                )
                            }
                        }
                    }
                }
                // The post id goes to AdsUtils as a string, and a null id becomes "null". The row
                // is then removed locally without asking the server again.
                R.id.iv_unlike, R.id.bn_home_hot -> {
                    val item = adapter.data[position]?.datas?.id
                    AdsUtils.update(
                        item.toString()
                    )
                    // Removal comes before the notify, so position must still be valid for the
                    // current list.
                    adapter.data.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
                R.id.iv_dianzan -> {
                    // A visitor who is not logged in is sent to the login screen instead of
                    // liking.
                    if (UserInfoManager.hasLogin()) {
                        var it = adapter.data[position]?.datas
                        it?.let {
                            // islike 0 sends a like, and any other value sends an unlike. The item
                            // changes only after a code-0 answer: for example, like_num 5 becomes
                            // 6 after a like and 4 after an unlike.
                            if (it.islike == 0) {
                                // The observer is tied to the activity's lifecycle, not the
                                // fragment's, and it updates the same entity object that the row
                                // shows.
                                forumViewModel.like(it.id.toString()).observe(requireActivity(),
                                    object : Observer<BaseResponse<Any>> {
                                        override fun onChanged(t: BaseResponse<Any>) {
                                            if (t.code == 0) {
                                                it.islike = 1
                                                it.like_num = it.like_num + 1
                                                this@HomeHotPostFragment.adapter.notifyDataSetChanged()
                                            }
                                        }
                                    })
                            } else {
                                forumViewModel.unlike(it.id.toString()).observe(requireActivity(),
                                    object : Observer<BaseResponse<Any>> {
                                        override fun onChanged(t: BaseResponse<Any>) {
                                            if (t.code == 0) {
                                                it.islike = 0
                                                it.like_num = it.like_num - 1
                                                this@HomeHotPostFragment.adapter.notifyDataSetChanged()
                                            }
                                        }

                                    })
                            }
                        }
                    } else {
                        startActivity(
                            Intent(
                                requireContext(),
                                LoginActivity::class.java
                            )
                        )
                    }
                }
                R.id.c_personal_info -> {
                    // The stored user id string is compared with user_id.toString(), and a null
                    // user_id compares as "null". A match opens the user's own center without an
                    // id, and a mismatch passes the id to the other-user screen.
                    if (SPUtils.getInstance().getString(WavesConstant.USERID) != adapter.data[position]?.datas?.user_id.toString()) {
                        startActivity(
                            Intent(
                                requireContext(),
                                OtherPersonalCenterActivity::class.java
                            ).putExtra("id", adapter.data[position]?.datas?.user_id.toString())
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

        // A banner with posts_id 0 opens its url in a WebView only when the url is non-empty. A
        // banner with any other posts_id opens the detail screen for posts_id, and every other row
        // opens the detail screen for its own id.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.data[position]?.type == HomeHotPostEntity.BANNER) {
                if (adapter.data[position]?.datas?.posts_id == 0) {
                    if (!TextUtils.isEmpty(adapter.data[position]?.datas?.url)) {
                        startActivity(
                            Intent(
                                requireContext(),
                                WebViewActivity::class.java
                            ).putExtra("url", adapter.data[position]?.datas?.url)
                        )
                    }
                } else {
                    startActivity(
                        Intent(
                            requireContext(),
                            PostDetailActivity::class.java
                        ).putExtra("id", adapter.data[position]?.datas?.posts_id.toString())
                    )
                }
            } else {
                startActivity(
                    Intent(
                        requireContext(),
                        PostDetailActivity::class.java
                    ).putExtra("id", adapter.data[position]?.datas?.id.toString())
                )
            }
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Resetting to page 1 makes setData clear the list and turn the no-more-data
                    // state off again.
                    page = 1
                    getPostData()
                }
            })

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // With no more pages, the footer switches to its no-more-data state, which
                    // only a later page-1 answer clears.
                    if (isHasMore) {
                        page++
                        getPostData()
                    } else {
                        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                            .finishLoadMoreWithNoMoreData()
                    }
                }
            })
    }
}
