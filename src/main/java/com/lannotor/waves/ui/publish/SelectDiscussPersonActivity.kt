/*
 * Shows a paged, pull-to-refresh list from FollowViewModel.fansList and returns the tapped entry
 * as JSON to the caller. The page field is shared by the listeners and the observer, so it must be
 * set before getData is called for the observer to choose correctly between replacing and
 * appending rows.
 */
package com.lannotor.waves.ui.publish

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lannotor.waves.R
import com.lannotor.waves.adapter.XiangHuAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.entity.FansAndFollowEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.ui.mine.follow.FollowViewModel
import kotlinx.android.synthetic.main.activity_select_discuss_person.*

class SelectDiscussPersonActivity:BaseActivity(){

    override fun setContentView() = R.layout.activity_select_discuss_person
    // Written by each response and read by the load-more listener; while still false, load-more
    // ends with no more data.
    var isHasMore = false
    val xianghuAdapter: XiangHuAdapter by lazy {
        XiangHuAdapter()
    }

    lateinit var followViewModel: FollowViewModel

    // nickname and type go unchanged to fansList; only page changes in this class.
    var nickname: String = ""
    var type: Int = 3
    var page = 1

    override fun init() {
        followViewModel =
            ViewModelProvider(this).get(FollowViewModel::class.java)
        rc_xianghu.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rc_xianghu.adapter = xianghuAdapter
        getData()
    }

    private fun getData() {
        followViewModel.fansList(nickname, type, page).observe(this
            , object : Observer<BaseResponse<FansAndFollowEntity>> {
                override fun onChanged(response: BaseResponse<FansAndFollowEntity>) {
                    // True while last_page is greater than the current page number: with last_page
                    // 3, pages 1 and 2 allow another load, page 3 does not.
                    isHasMore = response.data.list.last_page > page
                    // Page 1 (first load or refresh) replaces the list so stale rows don't stay;
                    // any later page is appended.
                    if (page == 1) {
                        xianghuAdapter.setNewData(response.data.list.data)
                    } else {
                        xianghuAdapter.addData(response.data.list.data)
                    }
                    // Both are finished whichever gesture started the request, so the active
                    // indicator always stops.
                    refresh.finishLoadMore()
                    refresh.finishRefresh()
                }
            })
    }

    override fun setListener() {
        super.setListener()
        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Reset before getData so the response replaces the list instead of appending to
                // it.
                page = 1
                getData()
            }
        })

        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // When false, page is left unchanged and the layout is told no more data exists.
                if (isHasMore) {
                    page++
                    getData()
                } else {
                    refresh.finishLoadMoreWithNoMoreData()
                }
            }
        })


        xianghuAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            // The tapped item is serialized with the base class's gson and returned under "data"
            // with result code 1.
            intent.putExtra("data", gson.toJson(xianghuAdapter.data[position]))
            setResult(1, intent)
            finish()
        }


        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

}
