/*
 * Shows a paged, pull-to-refresh list of activity items fetched through NewActiveViewModel. A
 * refresh resets page to 1 and replaces the adapter's list, while load-more increments page and
 * appends rows. Each response recomputes isHasMore from the server total and the number of rows
 * held. Tapping an item opens a post detail screen when posts_id is nonzero, and otherwise opens a
 * web view of its url.
 */
package com.lannotor.waves.ui.mine

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lannotor.waves.R
import com.lannotor.waves.adapter.NewActiveAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.entity.NewActiveEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.ui.publish.PostDetailActivity
import kotlinx.android.synthetic.main.activity_new_active.*

class NewActiveActivity : BaseActivity() {
    lateinit var  newActiveViewModel:NewActiveViewModel
    // One-based page number sent with the request; page 1 also makes getNewActiveData replace the
    // list rather than append to it.
    var page = 1
    var isHasMore = false
    override fun init() {
        // This must run before getNewActiveData, which reads the lateinit view model.
        newActiveViewModel=ViewModelProvider(this).get(NewActiveViewModel::class.java)
        rc_active.layoutManager=LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        rc_active.adapter=adapter
        getNewActiveData()
    }

    override fun setContentView(): Int {
        return R.layout.activity_new_active
    }
    val adapter: NewActiveAdapter by lazy { NewActiveAdapter() }

    override fun setListener() {
        super.setListener()
       toolbar.setNavigationOnClickListener { finish() }
        refresh.setOnRefreshListener {
            page = 1
            getNewActiveData()
        }
        refresh.setOnLoadMoreListener {
            // Set by the last response, so another page is only requested while the server total
            // exceeds the rows already shown.
            if (isHasMore) {
                page++
                getNewActiveData()
            } else {
                refresh.finishLoadMoreWithNoMoreData()//将不会再次触发加载更多事件
            }
        }
        adapter.setOnItemClickListener { adapter, view, position ->

            if((adapter.data[position] as NewActiveEntity.ActivList.Data?)?.posts_id==0){
                // items without a post open their link, if any
                if(!TextUtils.isEmpty(((adapter.data[position] as NewActiveEntity.ActivList.Data?)?.url))){
                    startActivity(Intent(this,WebViewActivity::class.java).putExtra("url",(adapter.data[position] as NewActiveEntity.ActivList.Data?)?.url ))
                }
            }else{
                startActivity(Intent(this,PostDetailActivity::class.java).putExtra("id",((adapter.data[position] as NewActiveEntity.ActivList.Data?)?.posts_id).toString()))
            }
        }
    }

    private fun getNewActiveData() {
        newActiveViewModel.newActive(page).observe(this,
                Observer<BaseResponse<NewActiveEntity>> {
                    if(page==1){
                        adapter.setNewData(it.data.activ_list.data)
                    }else{
                        adapter.addData(it.data.activ_list.data)
                    }
                    // For example, a total of 25 with 10 rows loaded gives true, and once all 25
                    // rows are held it becomes false.
                    isHasMore=it.data.activ_list.total>adapter.data.size
                    // Both calls run after either kind of load, stopping whichever indicator is
                    // active.
                    refresh.finishLoadMore()
                    refresh.finishRefresh()
                })
    }
}
