/*
 * Shows a paged, searchable list of followed users with pull-to-refresh and load-more. Rows have a
 * follow toggle, and tapping an avatar opens a profile screen. Every fetch goes through getData,
 * which reads the shared nickname, type and page fields. Refresh, search and onResume reset page
 * to 1 so the list is replaced, while load-more raises page so results are appended.
 * followViewModel is lateinit and is set in initData, so getData and the click handlers need
 * initData to have run first.
 */
package com.lannotor.waves.ui.mine.follow

import android.content.Intent

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.utils.SPUtils

class FollowFollowFragment : BaseFragment() {

    lateinit var followViewModel :FollowViewModel

    /**
     * Created on first access; the same adapter instance serves the fragment for its whole life.
     */
    val adapter by lazy { FollowFollowAdapter() }

    var nickname = ""

    /**
     * Stays 1 in this class and is passed unchanged to fansList on every fetch.
     */
    var type = 1

    /**
     * One-based page number. It is the last page requested, and after a failure it goes back to
     * the last page that loaded.
     */
    var page = 1

    /**
     * Starts false, so a load-more before the first successful response only reports that there is
     * no more data.
     */
    var isHasMore = false

    override fun initData() {
        super.initData()
        followViewModel = ViewModelProvider(this).get(FollowViewModel::class.java)
        requireView().findViewById<RecyclerView>(R.id.rc).layoutManager = LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.rc).adapter =adapter
    }

    override fun setListener() {
        super.setListener()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            page = 1
            getData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            if (isHasMore) {
                ++page
                getData()
            }else{
                // This stops further load-more attempts until a page-1 result calls
                // setNoMoreData(false).
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMoreWithNoMoreData()
            }
        }

        adapter.setOnItemChildClickListener { _, view, position ->
               when (view.id) {
                   R.id.cl_root ->{
                       // 0 calls concern, and any other value calls unconcern. The row flips only
                       // when the returned LiveData emits code 0, and position is the one captured
                       // at tap time.
                       if (adapter.data[position].isconcern == 0){
                           followViewModel.concern(adapter.data[position].user_id.toString()).observe(requireActivity(),
                               {
                                   if (it.code != 0) return@observe
                                   adapter.data[position].isconcern = 1
                                   adapter.notifyDataSetChanged()
                               })
                       }else{
                           followViewModel.unconcern(adapter.data[position].user_id.toString()).observe(requireActivity(),
                               {
                                   if (it.code != 0) return@observe
                                   adapter.data[position].isconcern = 0
                                   adapter.notifyDataSetChanged()
                               })
                       }
                   }
                   R.id.iv_img ->{
                       // Compares the stored user id string with the row's user_id as a string. A
                       // match opens the user's own profile screen with no extra. Otherwise the
                       // other-user profile screen opens with the id in the "id" extra.
                       if (SPUtils.getInstance().getString(WavesConstant.USERID) != adapter.data[position].user_id.toString()) {
                           startActivity(
                               Intent(
                                   requireContext(),
                                   OtherPersonalCenterActivity::class.java
                               ).putExtra("id", adapter.data[position].user_id.toString())
                           )
                       }else{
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

    override fun onResume() {
        super.onResume()
        // Refetches on every resume with the current nickname from page 1, which replaces the list.
        page = 1
        getData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow
    }

    /**
     * Stores the query so later refreshes, load-mores and resumes reuse it, then fetches page 1
     * again.
     */
    override fun search(searchInfo: String) {
        nickname = searchInfo
        page = 1
        getData()
    }


    fun getData(){
        followViewModel.fansList(nickname,type,page).observe(this, {
            if (it.code == 0) {
                // last_page is compared with the page number. With last_page 3, page 2 gives true and
                // page 3 gives false.
                isHasMore = it.data.list.last_page > page
                // Page 1 replaces the data and clears the no-more flag left by an earlier end of
                // list; later pages append to what is shown.
                if (page == 1){
                    adapter.setNewData(it.data.list.data)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(false)
                }else{
                    adapter.addData(it.data.list.data)
                }
            } else if (page > 1) {
                // A failed page is asked for again by the next load-more.
                page--
            }
            // Both finish calls run after success and after failure alike, so whichever spinner
            // started this fetch is stopped.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        })
    }

}
