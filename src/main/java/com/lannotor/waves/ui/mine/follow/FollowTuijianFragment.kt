/*
 * Shows a paged list of recommended users, fetched through FollowViewModel.recommend and displayed
 * by TuijianAdapter. The fields page, isHasMore and nickname are shared state. Resume, refresh and
 * search reset page to 1, so the next response replaces the list, while load-more advances page
 * and appends. Taps inside a row follow or unfollow that user, or open a personal center screen.
 * getData and the click handlers need followViewModel, which initData sets.
 */
package com.lannotor.waves.ui.mine.follow

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.utils.SPUtils
import kotlinx.android.synthetic.main.fragment_follow.view.*

class FollowTuijianFragment : BaseFragment() {
    // lateinit, so any use before initData assigns it throws.
    lateinit var followViewModel: FollowViewModel
    // Built on first access in initData, so the RecyclerView and the click handlers share this one
    // instance.
    val adapter: TuijianAdapter by lazy {
        TuijianAdapter()
    }
    // Next page to request, starting at 1: load-more increments it, and a failed page above 1
    // rolls it back.
    var page = 1
    // Recomputed on each successful response, and load-more only requests another page while it is
    // true.
    var isHasMore = false
    // Name filter sent with every recommend call; only search changes it, so refresh and resume
    // keep the last value.
    var nickname = ""
    override fun getLayoutId(): Int
        = R.layout.fragment_follow

    override fun initData() {
        super.initData()
        // Scoped to this fragment rather than to the activity.
        followViewModel = ViewModelProvider(this).get(FollowViewModel::class.java)
        requireView().rc.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().rc.adapter = adapter
    }

    // Reloads from page 1 with the current nickname each time the fragment becomes visible.
    override fun onResume() {
        super.onResume()
        page = 1
        getData()
    }

    override fun setListener() {
        super.setListener()
        // Pull-to-refresh restarts at page 1 so the response replaces the list.
        requireView().refresh.setOnRefreshListener {
            page = 1
            getData()
        }
        requireView().refresh.setOnLoadMoreListener {
            if (isHasMore) {
                page++
                getData()
            } else {
                // Ends the load-more spinner and marks the footer exhausted until a page-1
                // response calls setNoMoreData(false).
                requireView().refresh.finishLoadMoreWithNoMoreData()
            }
        }
        // Dispatches on the tapped child's id, one of the ids that TuijianAdapter.convert
        // registers with addOnClickListener.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.look_select) {
                // isconcern 0 means not followed: a tap follows, any other value unfollows. The
                // local flag changes only after the request's LiveData emits code 0.
                if (this.adapter.data[position].isconcern == 0) {
                    followViewModel.concern(this.adapter.data[position].id.toString()).observe(requireActivity(), Observer {
                        if (it.code != 0) return@Observer
                        this.adapter.data[position].isconcern = 1
                        this.adapter.notifyDataSetChanged()
                    })
                } else {
                    followViewModel.unconcern(this.adapter.data[position].id.toString()).observe(requireActivity(), Observer {
                        if (it.code != 0) return@Observer
                        this.adapter.data[position].isconcern = 0
                        this.adapter.notifyDataSetChanged()
                    })
                }
            } else if (view.id == R.id.tv_each_other) {
                // tv_each_other always unfollows, and on code 0 it clears both isconcern and
                // ismutual.
                followViewModel.unconcern(this.adapter.data[position].id.toString()).observe(requireActivity(), Observer {
                    if (it.code != 0) return@Observer
                    this.adapter.data[position].isconcern = 0
                    this.adapter.data[position].ismutual = 0
                    this.adapter.notifyDataSetChanged()
                })
            } else if (view.id==R.id.iv_head){
                // Compares the stored user id with the row id as strings: a match opens the own
                // center with no extras, otherwise the other center gets the id as the "id" extra.
                if(SPUtils.getInstance().getString(WavesConstant.USERID)!=this.adapter.data[position]?.id.toString()){
                    startActivity(Intent(requireContext(),OtherPersonalCenterActivity::class.java).putExtra("id",this.adapter.data[position].id.toString()))
                }else{
                    startActivity(Intent(requireContext(),SelfPersonalCenterActivity::class.java))
                }
            }
        }
    }

    private fun getData() {
        // The callback reads page when the response arrives, so it decides replace or append by
        // the current page value.
        followViewModel.recommend(nickname, page).observe(this, Observer {
            if (it.code == 0) {
                // last_page is compared with page: last_page 3 on page 2 allows more, and on
                // page 3 it does not.
                isHasMore = it.data.recommend_list.last_page > page
                if (page == 1) {
                    // Page 1 replaces the data and clears the no-more-data state that an earlier
                    // finishLoadMoreWithNoMoreData may have set.
                    adapter.setNewData(it.data.recommend_list.data)
                    requireView().refresh.setNoMoreData(false)
                } else {
                    adapter.addData(it.data.recommend_list.data)
                }
            } else if (page > 1) {
                // A failed page is asked for again by the next load-more.
                page--
            }
            // Both spinners stop on every emission, success or failure, because getData serves
            // resume, refresh, load-more and search alike.
            requireView().refresh.finishLoadMore()
            requireView().refresh.finishRefresh()
        })
    }

    // A new search restarts at page 1 so its results replace the list rather than extend it.
    override fun search(searchInfo: String) {
        nickname = searchInfo
        page=1
        getData()
    }
}
