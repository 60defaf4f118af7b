/*
 * Shows a paged, searchable list of posts from ForumViewModel.currentVisit, with pull-to-refresh
 * and load-more from a SmartRefreshLayout. Every fetch goes through getData_2 using the shared
 * page and name fields. Its answer is turned by setData into typed ForumPostEntity rows in the
 * list the adapter was built with, and then the adapter is notified. Row taps open post detail, a
 * web page or a profile. Row buttons like, unlike or drop a row by changing the item and notifying
 * the adapter. setListener needs init to have created the adapter first.
 */
package com.lannotor.waves.ui.minesub

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.entity.PostEntity
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.forum.ForumViewModel
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.utils.SPUtils

class CurrentVisitActivity : BaseActivity() {
    lateinit var forumViewModel: ForumViewModel
    /**
     * Page number sent with the next request. Refresh, search and resume set it back to 1,
     * load-more raises it, and a failed later page lowers it again.
     */
    var page=1
    /**
     * Search text sent with every request. It is set only when the keyboard search action fires,
     * so typing alone does not change what is fetched.
     */
    var name="";
    override fun init() {
        forumViewModel=ViewModelProvider(this).get(ForumViewModel::class.java);
        findViewById<RecyclerView>(R.id.rc_my_publish).layoutManager= LinearLayoutManager(this@CurrentVisitActivity, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the activity's data list, which setData clears and appends to before
        // notifying it.
        adapter= MyCurrentVisitApdapter(data)
        findViewById<RecyclerView>(R.id.rc_my_publish). adapter=adapter

    }

    override fun onResume() {
        super.onResume()
        // Refetches page 1 with the current search text on every return to the screen.
        page=1
        getData_2()
    }

    private fun getData_2() {
        // Each call observes a fresh LiveData bound to this activity's lifecycle, and the page and
        // name read at this moment are the ones sent.
        forumViewModel.currentVisit(page,name).observe(this, Observer {
            // A refused or failed answer has no rows: the indicators are finished, and a failed
            // later page is asked for again by the next load-more.
            if (it.code == 0) it.data.posts_list.data.setData()
            else findViewById<SmartRefreshLayout>(R.id.refresh).run { if (page > 1) page--; finishLoadMore(); finishRefresh() }
        })
    }

    /**
     * True when the last answer had at least one row. Load-more keeps asking while this holds, so
     * the end is only noticed after one empty page.
     */
    var isHasMore=false
    var data=java.util.ArrayList<ForumPostEntity>()
    lateinit var adapter:MyCurrentVisitApdapter
    // Picks the item layout from the banner flag and the number of covers
    private fun List<PostEntity.PostsList.DataX>.setData() {
         isHasMore=this.isNotEmpty()
        // A first page replaces the list and clears any no-more-data state left by an earlier
        // load-more; later pages append.
        if(page==1){
            data.clear()
            findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(false)
        }
        forEach {
            // The banner flag wins over covers, so a banner with 3 covers is still BANNER.
            // Otherwise 3 or more covers give THREE, 1 or 2 give LEFTTEXTRIGHTPIC, and 0 gives
            // ALLTEXT.
            if(it.isbanner==1){
                data.add(ForumPostEntity(ForumPostEntity.BANNER,it))
            }else{
                if(it.covers.size>=3){
                    data.add(ForumPostEntity(ForumPostEntity.THREE,it))
                }else {
                if (it.covers.size in 1..2) {

                    data.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC, it))
                } else data.add(ForumPostEntity(ForumPostEntity.ALLTEXT, it))
            }}
        }

        // The whole list is redrawn and both indicators are stopped, whichever gesture started the
        // load.
        adapter.notifyDataSetChanged()
        findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
    }

    private fun showDelete() {
        var dialog: AlertDialog? = null
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_attention_each_other, null)
        // The dialog is held in a nullable local so both buttons can dismiss it; after it is set
        // to null, a later dismiss does nothing.
        dialog = MaterialAlertDialogBuilder(this).setView(inflate).show()
        inflate.findViewById<TextView>(R.id.t1).text="您确认清空吗？"
        inflate.findViewById<TextView>(R.id.tv_cancel).text="取消"
        inflate.findViewById<TextView>(R.id.tv_sure).text="确定"
        inflate.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog?.dismiss()
            dialog = null
        }
        inflate.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The shown rows are emptied when clearLog emits, without fetching the list again.
            forumViewModel.clearLog().observe(this, Observer {
                dialog?.dismiss()
                dialog = null
                adapter.data.clear()
                adapter.notifyDataSetChanged()
            })
        }
    }
    override fun setListener() {
        super.setListener()
        findViewById<TextView>(R.id.t_clear).setOnClickListener {
            showDelete()
        }
        // Returning true consumes every editor action. Only the search action resets to page 1
        // with the typed text and fetches.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if(actionId== EditorInfo.IME_ACTION_SEARCH){
                page=1
                name= findViewById<EditText>(R.id.et_search).text.toString()
                getData_2()
            }
            true
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                when(view.id){
                    R.id.c_personal_info->{
                        // Compares the stored user id with the author's id as text. A match opens
                        // the own profile; otherwise the other profile receives the author id as
                        // the "id" extra.
                        val id =SPUtils.getInstance().getString(WavesConstant.USERID)
                        val data=  this@CurrentVisitActivity.adapter.data[position]?.datas?.user_id
                        if(id!="$data"){
                            startActivity(Intent(this@CurrentVisitActivity,OtherPersonalCenterActivity::class.java).putExtra("id",
                                "${this@CurrentVisitActivity.adapter.data[position]?.datas?.user_id}"))
                        }else{
                            startActivity(Intent(this@CurrentVisitActivity,SelfPersonalCenterActivity::class.java))
                        }
                    }R.id.iv_close->{
                    // Passes the post id to AdsUtils, then removes the row locally with no
                    // refetch.
                    AdsUtils.update("${this@CurrentVisitActivity.adapter.data[position]?.datas?.id}")
                    this@CurrentVisitActivity.adapter.data.removeAt(position)
                    this@CurrentVisitActivity.adapter.notifyDataSetChanged()
                    }
                    R.id.iv_dianzan->{
                       val data=this@CurrentVisitActivity.adapter.data[position]?.datas
                    if(data!=null){
                        // islike 0 sends like and any other value sends unlike. The item changes
                        // in place only on code 0, so like_num 4 becomes 5 after a like and 4
                        // after a following unlike.
                        when (data.islike) {
                            0 -> {
                                forumViewModel.like("${data.id}").observe(this@CurrentVisitActivity, Observer {
                                    if(it.code==0){
                                        data.islike=1
                                        data.like_num++
                                        this@CurrentVisitActivity.adapter.notifyDataSetChanged()
                                    }
                                })
                            }
                            else -> {    forumViewModel.unlike("${data.id}").observe(this@CurrentVisitActivity, Observer {
                                if(it.code==0){
                                    data.islike=0
                                    data.like_num--
                                    this@CurrentVisitActivity.adapter.notifyDataSetChanged()
                                } })
                            }
                        }
                    }
                }
                }
            }

        })
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // Rows of every type except BANNER open post detail with their own id.
                if(this@CurrentVisitActivity.adapter.data[position]?.type!= ForumPostEntity.BANNER){
                    startActivity(Intent(this@CurrentVisitActivity,PostDetailActivity::class.java).putExtra("id",
                        "${this@CurrentVisitActivity.adapter.data[position]?.datas?.id}"))
                    return
                }

                this@CurrentVisitActivity.adapter.data[position]?.datas?.let{
                    // A banner with posts_id 0 opens its url in WebViewActivity when the url is
                    // non-empty, and does nothing otherwise. A banner with any other posts_id
                    // opens the detail of that post.
                    if(it.posts_id==0){
                        if(!TextUtils.isEmpty(this@CurrentVisitActivity.adapter.data[position]?.datas?.url)){
                            startActivity(Intent(this@CurrentVisitActivity,WebViewActivity::class.java).putExtra("url",
                                this@CurrentVisitActivity.adapter.data[position]?.datas?.url))
                        }
                        return
                    }
                }
                startActivity(Intent(this@CurrentVisitActivity,PostDetailActivity::class.java).putExtra("id",
                    "${this@CurrentVisitActivity.adapter.data[position]?.datas?.posts_id}"))
            }

        })
        // Pull-to-refresh reloads from page 1, keeping the current search text.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            page=1
            getData_2()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            // When the last page was empty, the footer switches to its no-more-data state instead
            // of fetching; the next page-1 load clears it.
            if(isHasMore){
                page++
                getData_2()
            }else{
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMoreWithNoMoreData()
            }

        }
    }

    /**
     * Layout id that BaseActivity inflates for this screen.
     */
    override fun setContentView(): Int {
        return R.layout.activity_current_visiti
    }
}
