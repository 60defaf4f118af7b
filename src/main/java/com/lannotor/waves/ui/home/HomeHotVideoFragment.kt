/*
 * Shows a paged feed of posts in a RecyclerView. Every resume reloads page 1 through
 * ForumViewModel.forumList, and load-more appends later pages. Each post is wrapped as a BANNER or
 * VIDEO entry in `data`, which the lazily built adapter is given. The fields `page` and
 * `isHasMore` carry paging state between getPostData and the refresh listeners. Row child clicks
 * hide a row, open a profile, play a video inline and bump its play count, share, or toggle a
 * like; plain row clicks only act on banners, and all videos are released on pause.
 */
package com.lannotor.waves.ui.home

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.forum.ForumViewModel
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ShareUtils
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard
import kotlinx.android.synthetic.main.fragment_home_hot_video.*

class HomeHotVideoFragment : BaseFragment() {
    // Page number sent with the next request: reset to 1 on resume and pull-to-refresh, raised by
    // load-more, lowered again when an answer fails.
    var page = 1
    // Rows handed to the adapter; cleared when a page-1 answer arrives, so a refresh replaces the
    // list instead of appending to it.
    var data = arrayListOf<HomeHotPostEntity>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_home_hot_video
    }

    // Late-initialised: getPostData and the click handlers use it, so initData must have run
    // before them.
    lateinit var forumViewModel: ForumViewModel
    override fun initData() {
        super.initData()
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        rc_hot_post.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Reading `adapter` here triggers its lazy creation over `data`.
        rc_hot_post.adapter = adapter
    }

    // Jumps to the top; post defers the scroll until pending layout is done, and any exception is
    // swallowed.
    override fun scrool() {
        try {
            rc_hot_post.post { rc_hot_post.scrollToPosition(0) }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Starting again from page 1 means the success branch clears `data`, so returning to the
        // screen shows fresh rows rather than duplicates.
        page = 1
        getPostData()
    }

    override fun onPause() {
        super.onPause()
        // Stops playback when the fragment leaves the foreground, so no video keeps playing behind
        // another screen.
        JCVideoPlayerStandard.releaseAllVideos()
    }

    // Stays false until a successful answer sets it, so a load-more before that ends with the
    // no-more-data footer.
    var isHasMore = false

    private fun getPostData() {
        // Runs on every resume (from page 1) as well as on refresh and load-more; each call adds a
        // new observer with this fragment as owner.
        forumViewModel.forumList("1", page = page).observe(this, Observer {
            // A failed answer has no rows: both spinners stop and the next load-more asks for
            // this page again.
            if (it.code != 0) {
                if (page > 1) page -= 1
                refresh.finishLoadMore()
                refresh.finishRefresh()
                return@Observer
            }
            // Clearing the no-more-data flag lets load-more work again after an earlier page
            // reached the end.
            if (page == 1) {
                data.clear()
                refresh.setNoMoreData(false)
            }
            for (x in it.data.posts_list.data) {
                // Only isbanner == 1 makes a banner row; any other value becomes a video row.
                if (x.isbanner == 1) {
                    data.add(HomeHotPostEntity(HomeHotPostEntity.BANNER, x))
                } else {
                    data.add(HomeHotPostEntity(HomeHotPostEntity.VIDEO, x))
                }
            }
            // Compared once this page's rows are set: more while the total is greater.
            isHasMore = it.data.posts_list.total > adapter.data.size

            adapter.notifyDataSetChanged()
            refresh.finishLoadMore()
            refresh.finishRefresh()
        })
    }

    override fun setListener() {
        super.setListener()
        refresh.setOnRefreshListener {
            page = 1
            getPostData()
        }
        refresh.setOnLoadMoreListener {
            // For example, with a total of 25 and 20 rows held, isHasMore is true, so page goes
            // from 1 to 2 and the next page is fetched.
            if (isHasMore) {
                page += 1
                getPostData()
            } else {
                // Shows the end footer; a later page-1 success removes it.
                refresh.finishLoadMoreWithNoMoreData()
            }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_delete -> {
                    // The row is taken out of the adapter's list by position, and the whole list
                    // is redrawn so later positions shift up.
                    var id = adapter.data[position]?.datas?.id
                    AdsUtils.update("${id}")
                    adapter.data.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
                R.id.iv_head -> {
                    // Compares the stored user id with the row's user_id as strings; a null
                    // user_id becomes the text "null" and so counts as another user.
                    if (SPUtils.getInstance().getString(WavesConstant.USERID) != "${adapter.data[position]?.datas?.user_id}") {
                        startActivity(Intent(requireContext(), OtherPersonalCenterActivity::class.java).putExtra("id", "${adapter.data[position]?.datas?.user_id}"))
                    } else {
                        startActivity(Intent(requireContext(), SelfPersonalCenterActivity::class.java))
                    }
                }
                R.id.iv_play -> {
                    // Releasing every player first keeps only one video playing, and hiding the
                    // play button reveals the player, which is then started for this row.
                    MyJCVideoPlayerStandard.releaseAllVideos()
                    view.visibility = View.GONE
                    (adapter.getViewByPosition(rc_hot_post, position, R.id.iv_video) as MyJCVideoPlayerStandard).startPlayLogic()
                    // Observed with the fragment as owner; the handler reads the row by the
                    // position captured at click time.
                    forumViewModel.addPlayCount(adapter.data[position]?.datas?.id).observe(this, Observer {
                        if (it != null) {
                            if (it.code == 0) {
                                // The play count rises locally only when the server answers with
                                // code 0, and the label is set directly without rebinding the row.
                                // A row scrolled out of view has no label: it is bound again, with
                                // this count, when it comes back.
                                adapter.data[position]?.datas?.let {
                                    it.browse_num = adapter.data[position]?.datas?.browse_num?.plus(1)!!
                                }

                                val label = adapter.getViewByPosition(rc_hot_post, position, R.id.tv_xian_time) as TextView?
                                if (label == null) adapter.notifyItemChanged(position)
                                label?.text =
                                    "${adapter.data[position]?.datas?.browse_num ?: 0}次播放"
                            }
                        }
                    })
                }
                R.id.iv_share -> {
                    // 0 and 1 share to WeChat with scene 0 or 1, 2 to Qzone, 3 to QQ
                    PopUtils.sharePop {
                        when (it) {
                            0 -> {
                                // Cover is the first image when the list is non-empty, else an
                                // empty string; the WeChat shares are skipped entirely when the
                                // name is null.
                                val cover = if (adapter.data[position]?.datas?.covers?.isNotEmpty() == true) adapter.data[position]?.datas?.covers?.get(0)
                                        ?: "" else ""
                                adapter.data[position]?.datas?.name?.let { name ->
                                    ShareUtils.shareWx(
                                        name, adapter.data[position]?.datas?.content
                                            ?: "", 0, cover
                                    )
                                }
                            }
                            1 -> {
                                val cover = if (adapter.data[position]?.datas?.covers?.isNotEmpty() == true) adapter.data[position]?.datas?.covers?.get(0)
                                        ?: "" else ""
                                adapter.data[position]?.datas?.name?.let { name ->
                                    ShareUtils.shareWx(
                                        name, adapter.data[position]?.datas?.content
                                            ?: "", 1, cover
                                    )
                                }
                            }
                            2 -> {
                                // Qzone gets the whole covers list, cast to ArrayList, or a new
                                // empty list when there are none.
                                val list = if (adapter.data[position]?.datas?.covers?.isNotEmpty() == true) adapter.data[position]?.datas?.covers as ArrayList<String> else arrayListOf()
                                // Unlike the WeChat branches, a null name is sent as an empty
                                // string here and in the QQ branch.
                                ShareUtils.shareToQzone(adapter.data[position]?.datas?.name ?: "", adapter.data[position]?.datas?.content ?: ""
                                    , list)
                            }
                            3 -> {
                                val cover = if (adapter.data[position]?.datas?.covers?.isNotEmpty() == true) adapter.data[position]?.datas?.covers?.get(0)
                                        ?: "" else ""
                                ShareUtils.shareQQ(
                                    adapter.data[position]?.datas?.name ?: "", adapter.data[position]?.datas?.content ?: ""
                                    , cover
                                )
                            }
                        }
                    }
                }
                R.id.iv_pinglun -> {
                    // This local `data` is one post and shadows the fragment's list of rows.
                    val data = adapter.data[position]?.datas
                    if (data != null) {
                        // islike 0 means like, any other value means unlike. For example, islike 1
                        // with like_num 5 becomes 0 and 4 after a successful unlike. The observers
                        // use the activity as owner, so they are not tied to the fragment's
                        // lifecycle.
                        if (data.islike == 0) {
                            forumViewModel.like("${data.id}").observe(requireActivity(), Observer {
                                if (it.code == 0) {
                                    data.islike = 1
                                    data.like_num += 1
                                    adapter.notifyDataSetChanged()
                                }
                            })
                        } else {
                            forumViewModel.unlike("${data.id}").observe(requireActivity(), Observer {
                                if (it.code == 0) {
                                    data.islike = 0
                                    data.like_num -= 1
                                    adapter.notifyDataSetChanged()
                                }
                            })
                        }
                    }
                }
            }
        }
        // Video rows ignore plain clicks. A banner with posts_id 0 opens its url in
        // WebViewActivity, and only when the url is non-empty; any other posts_id opens
        // PostDetailActivity with that id as a string.
        adapter.setOnItemClickListener { _, _, i ->
            if (adapter.data[i]?.type == HomeHotPostEntity.BANNER) {
                if (adapter.data[i]?.datas?.posts_id == 0) {
                    if (!TextUtils.isEmpty(adapter.data[i]?.datas?.url)) {
                        startActivity(Intent(requireContext(), WebViewActivity::class.java).putExtra("url", adapter.data[i]?.datas?.url))
                    }
                } else {
                    startActivity(Intent(requireContext(), PostDetailActivity::class.java).putExtra("id", "${adapter.data[i]?.datas?.posts_id}"))
                }
            }
        }
    }

    // Created on first access, after `data` is initialised above, so the adapter never receives an
    // uninitialised list.
    val adapter by lazy {
        HomeHotVideoAdapter(data)
    }
}
