/*
 * Lists system notices: init gets the ChartViewModel, attaches the adapter to rc_notice and
 * observes sysemNoticeList, replacing the adapter data with each response's notice_list. Tapping a
 * row opens PostDetailActivity with that notice's join_id, and the toolbar's navigation button
 * finishes the activity.
 */
package com.lannotor.waves.ui.message

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.lannotor.waves.R
import com.lannotor.waves.adapter.SystemNoticeAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.entity.SystemNoticeEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.ui.publish.PostDetailActivity
import kotlinx.android.synthetic.main.activity_system_notice_list.*

class SystemNoticeListActivity : BaseActivity() {
    // Built lazily on first access, so init and setListener can each use it whichever runs first.
    val systemNoticeAdapter: SystemNoticeAdapter by lazy { SystemNoticeAdapter() }
    lateinit var chartViewModel: ChartViewModel

    override fun setContentView(): Int {
        return R.layout.activity_system_notice_list;
    }

    override fun initBar() {
        ImmersionBar.with(this)
            .reset()
            .autoStatusBarDarkModeEnable(true)
            .statusBarColor(R.color.black)
            .init()
    }

    override fun init() {
        // Scoped to this activity, so the same ViewModel instance is returned across configuration
        // changes.
        chartViewModel = ViewModelProvider(this).get(ChartViewModel::class.java)

        //系统消息列表
        rc_notice.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rc_notice.adapter = systemNoticeAdapter
        chartViewModel.sysemNoticeList().observe(this,
            Observer<BaseResponse<SystemNoticeEntity>> {
                // A null response or null data passes null on to setNewData instead of throwing.
                systemNoticeAdapter.setNewData(it?.data?.notice_list)
            })
    }

    override fun setListener() {
        toolbar.setNavigationOnClickListener { finish() }

        systemNoticeAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(this, PostDetailActivity::class.java)
                    .putExtra(
                        "id",
                        systemNoticeAdapter.data[position].join_id.toString()
                    )
            )
        }
    }
}
