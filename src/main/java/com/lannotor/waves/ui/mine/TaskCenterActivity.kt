/*
 * Shows a paged list of tasks of one of two types, chosen by tabs, with pull-to-refresh and
 * load-more. A tab change or a refresh sets page back to 1 and fetches again, while load-more
 * moves page on only while isHasMore is set. getTaskData asks PersonalViewModel for the current
 * type and page. It replaces the adapter's list on page 1 and appends on later pages, then ends
 * both refresh animations.
 */
package com.lannotor.waves.ui.mine

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lannotor.waves.R
import com.lannotor.waves.adapter.TaskAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.ui.personcenter.PersonalViewModel
import kotlinx.android.synthetic.main.activity_task_center.*

class TaskCenterActivity : BaseActivity(){

    // Lazy, so the adapter is built once, on first use, when init attaches it to the list.
    val taskAdapter by lazy { TaskAdapter() }

    lateinit var personalViewModel: PersonalViewModel

    var type = 2//2、已完成、1、未完成

    var page = 1

    var isHasMore = false

    override fun setContentView(): Int {

        return R.layout.activity_task_center
    }

    override fun init() {

        // Must run before getTaskData, because reading the lateinit field earlier would throw.
        personalViewModel =  ViewModelProvider(this).get(PersonalViewModel::class.java)

        tablayout.addTab(tablayout.newTab().setText("已完成"))
        tablayout.addTab(tablayout.newTab().setText("未完成"))
        rc_task.layoutManager =  LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rc_task.adapter = taskAdapter

        getTaskData()
    }

    override fun setListener() {

        toolbar.setNavigationOnClickListener {
            finish()
        }

        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                // Tab 0 maps to type 2, and any other position, including a null tab, maps to type
                // 1, in the order the tabs were added in init.
                type = if(tab?.position == 0){
                    2
                }else{
                    1
                }
                page = 1
                getTaskData()
            }
        })

        refresh.setOnRefreshListener {
            page = 1
            getTaskData()
        }

        refresh.setOnLoadMoreListener {
            // isHasMore comes from the last successful reply and starts false, so load-more before
            // any reply just shows no more data.
            if(isHasMore){
                page += 1
                getTaskData()
            }else{
                refresh.finishLoadMoreWithNoMoreData()
            }
        }
    }

    private fun getTaskData() {

        personalViewModel.getTaskData(type, page).observe(this, Observer {
            if(it?.code == 0){
                // More pages remain only while last_page exceeds the current page number; with
                // last_page 3, page 3 stops loading more.
                isHasMore = it.data.last_page > page
                if(page == 1){
                    taskAdapter.setNewData(it.data.data)
                }else{
                    taskAdapter.addData(it.data.data)
                }
            }
            // Runs whatever the code is, so a failed request still stops the spinners, and the
            // list and isHasMore keep their old values.
            refresh.finishLoadMore()
            refresh.finishRefresh()

        })

    }
}
