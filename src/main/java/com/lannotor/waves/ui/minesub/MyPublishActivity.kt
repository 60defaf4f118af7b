/*
 * Shows either the user's own posts or the posts they have collected, depending on the "collect"
 * extra (1 means collected), in a paged list with pull-to-refresh and a search box. The view model
 * and the adapter over `data` are created in `init`. `onResume`, refresh, search and load-more set
 * `page` and `name`, then call `getMyPublish` or `getMyCollect`, whose rows go through `setData`.
 * Row actions such as edit, delete, cancel collect, like, close and profile change rows in place
 * and redraw the adapter. `setListener` uses the lateinit `adapter`, so `init` must run before it.
 */
package com.lannotor.waves.ui.minesub

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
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
import com.lannotor.waves.ui.publish.PublishActivity
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils

import kotlinx.android.synthetic.main.activity_my_publish.*

class MyPublishActivity : BaseActivity() {
    // Built in `init` over `data`; any use before `init` throws, because the property is lateinit.
    lateinit var adapter: MyPublishAdapter
    // Set by each successful load to whether that page returned any rows, so the first empty page
    // stops further load-more requests.
    var isHasMore: Boolean = false
    // 1 lists collected posts and 0 lists the user's own posts; it is read from the "collect"
    // extra with 0 as the default.
    var type = 0
    // One-based page for the next request. Setting it to 1 makes `setData` replace the list
    // instead of appending to it.
    var page: Int = 1
    // Search text sent with every request. It follows each keystroke, so a refresh or load-more
    // after typing already filters by the new text, even without pressing search.
    var name: String = ""
    // Rows handed to the adapter; `setData` clears and refills it in place rather than replacing
    // the reference.
    var data: ArrayList<ForumPostEntity> = ArrayList()
    lateinit var forumViewModel: ForumViewModel
    override fun setContentView(): Int {
        return R.layout.activity_my_publish
    }

    override fun init() {
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)

        // Only the value 1 changes the title; any other value keeps the title from the layout.
        type = intent.getIntExtra("collect",0)
        if (type==1){
            t_name.text = "我的收藏"
        }
        rc_my_publish.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        adapter = MyPublishAdapter(data)
        rc_my_publish.adapter = adapter
    }

    // The list reloads each time the screen returns, e.g. after editing in PublishActivity. It
    // uses the current name and starts again at page 1, which clears the old rows.
    override fun onResume() {
        super.onResume()
        page = 1
        if (type==1){
            getMyCollect()
        }else{
            getMyPublish()
        }

    }

    /**
     * 取消收藏
     */
    fun cancelCollect(position:Int) {
        // `position` is the index from the click. The same index is removed once the view model's
        // LiveData emits.
        val entity = adapter.data[position]
        val integer = entity?.datas?.id
        forumViewModel.cancelCollect(integer).observe(this, Observer {
            adapter.data.removeAt(position)
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * 获取我的收藏
     */
    private fun getMyCollect(){
        // Sends the current `page` and `name`; each call adds a new observer tied to this
        // activity's lifecycle.
        forumViewModel.myCollect(page,name).observe(this, Observer {
            // A refused or failed answer has no rows: the indicators are finished, and a failed
            // later page is asked for again by the next load-more.
            if (it.code == 0) setData(it.data.posts_list.data) else refresh.run { if (page > 1) page--; finishLoadMore(); finishRefresh() }
        })
    }

    /**
     * 删除帖子
     */
    private fun deletePost(position:Int){
        val entity = adapter.data[position]
        val integer = entity?.datas?.id
        // Reached only through the confirm button of `showDelete`. The row is removed locally when
        // the LiveData emits, without reloading the list.
        forumViewModel.deletePost(integer).observe(this, Observer {
            adapter.data.removeAt(position)
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * 获取我发布的
     */
    private fun getMyPublish(){
            // Same flow as `getMyCollect`, but it requests the user's own posts.
            forumViewModel.myCreate(page = page, name = name).observe(this, Observer {
                // A refused or failed answer has no rows: the indicators are finished, and a failed
                // later page is asked for again by the next load-more.
                if (it.code == 0) setData(it.data.posts_list.data) else refresh.run { if (page > 1) page--; finishLoadMore(); finishRefresh() }
            })

    }

    // Each post's layout type is chosen in order. `isbanner == 1` gives BANNER whatever its covers
    // are. Otherwise 3 or more covers give THREE, 1–2 give LEFTTEXTRIGHTPIC and 0 give ALLTEXT.
    // For example, a normal post with 2 covers becomes LEFTTEXTRIGHTPIC.
    private fun setData(dataX: List<PostEntity.PostsList.DataX>) {
        isHasMore = dataX.isNotEmpty()
        // On the first page the old rows are dropped, and the no-more-data footer is reset so
        // paging can start again after it was shown.
        if (page==1){
            data.clear()
            refresh.setNoMoreData(false)
        }
        dataX.forEach {
            if (it.isbanner==1){
                data.add(ForumPostEntity(ForumPostEntity.BANNER,it))
            }else{
                if (it.covers.size>=3){
                    data.add(ForumPostEntity(ForumPostEntity.THREE,it))
                }else if (it.covers.size in 1..2){
                    data.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC,it))
                }else{
                    data.add(ForumPostEntity(ForumPostEntity.ALLTEXT,it))
                }
            }
        }
        // Both indicators are finished, since this method serves refresh, search and load-more
        // alike.
        adapter.notifyDataSetChanged()
        refresh.finishLoadMore()
        refresh.finishRefresh()
    }

    override fun setListener() {
        super.setListener()
        //返回
        toolbar.setNavigationOnClickListener {
            finish()
        }

        //搜索
        et_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The text is read from the field rather than from `s`; both hold the same content
                // here.
                name = et_name.text.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        et_name.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search key reloads, starting again at page 1. Returning true consumes
                // every editor action, including ones that are not search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1
                    name = et_name.text.toString()
                    if (type==0){
                        getMyPublish()
                    }else{
                        getMyCollect()
                    }

                }
                return true
            }
        })

        //下拉刷新上拉加载
        refresh.setOnRefreshListener {
            // A pull restarts at page 1 with the current `name`, so the list is cleared when
            // results come back.
            page = 1
            if (type==0){
                getMyPublish()
            }else{
                getMyCollect()
            }
        }

        refresh.setOnLoadMoreListener {
            // `page` goes up before the request; a failed answer lowers it again in the load
            // method.
            if (isHasMore) {
                page++
                if (type==0){
                    getMyPublish()
                }else{
                    getMyCollect()
                }

            } else {
                // Shown when the last page was empty, which stops further load-more triggers until
                // a page-1 load resets it.
                refresh.finishLoadMoreWithNoMoreData()
            }
        }

        //点赞 删除
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_top_right -> {
                    // The menu is built with `type`, and the listener handles the delete, edit and
                    // cancel-collect item ids.
                    PopUtils.showEditAndDelete(view,type) { item ->
                        when (item.itemId) {
                            R.id.delete -> {
                                showDelete(position)
                            }
                            R.id.edit -> {
                                val intent = Intent(this@MyPublishActivity, PublishActivity::class.java)
                                val entity = adapter.data[position]
                                val integer = entity?.datas?.id
                                // The id is passed as a string. A missing id becomes the text
                                // "null" through string interpolation.
                                startActivity(intent.putExtra("id","${integer}"))
                            }
                            R.id.cancel_collect -> {
                                cancelCollect(position)
                            }
                        }
                    }
                }
                R.id.iv_dianzan -> {
                    val entity = adapter.data[position]
                    entity?.datas?.apply {
                        // The like state changes locally only when the server answers with code 0.
                        // For example, `like_num` 5 becomes 6 on like and 4 on unlike, with no
                        // reload.
                        if (islike==0){
                            forumViewModel.like("$id").observe(this@MyPublishActivity, Observer {
                                if (it.code==0){
                                    islike = 1
                                    like_num++
                                    adapter.notifyDataSetChanged()
                                }
                            })
                        }else{
                            forumViewModel.unlike("$id").observe(this@MyPublishActivity, Observer {
                                if (it.code==0){
                                    islike = 0
                                    like_num--
                                    adapter.notifyDataSetChanged()
                                }
                            })
                        }
                    }

                }
                R.id.iv_close->{
                    // The row is removed right away, without waiting for any answer, after its id
                    // is passed to `AdsUtils.update`.
                    AdsUtils.update("${adapter.data[position]?.datas?.id}")
                    adapter.data.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
                R.id.c_personal_info -> {
                    // The stored user id is compared as a string with the row's `user_id`. A match
                    // opens the self page; a mismatch opens the other user's page with that id.
                    if (SPUtils.instance.getString(WavesConstant.USERID) != adapter.data[position]?.datas?.user_id.toString()) {
                        startActivity(Intent(this@MyPublishActivity, OtherPersonalCenterActivity::class.java).putExtra("id", "${adapter.data[position]?.datas?.user_id}"))
                    }else{
                        startActivity(Intent(this@MyPublishActivity, SelfPersonalCenterActivity::class.java))
                    }
                }
            }
        }

        //帖子详情
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.data[position]?.type==ForumPostEntity.BANNER && adapter.data[position]?.datas?.posts_id==0){
                if (!TextUtils.isEmpty(adapter.data[position]?.datas?.url)){
                    startActivity(Intent(this@MyPublishActivity, WebViewActivity::class.java).putExtra("url",adapter.data[position]?.datas?.url))
                }
            }else if (adapter.data[position]?.type==ForumPostEntity.BANNER){
                startActivity(Intent(this@MyPublishActivity, PostDetailActivity::class.java).putExtra("id","${adapter.data[position]?.datas?.posts_id}"))
            }else
                startActivity(Intent(this@MyPublishActivity, PostDetailActivity::class.java).putExtra("id","${adapter.data[position]?.datas?.id}"))
        }

    }

    /**
     * 显示删除弹框
     */
    fun showDelete(position: Int) {
        // Nullable so that each button can dismiss the dialog and then clear the reference.
        var dialog: androidx.appcompat.app.AlertDialog? = null
        val inflate = LayoutInflater.from(this@MyPublishActivity).inflate(R.layout.dialog_attention_each_other, null)
        dialog = MaterialAlertDialogBuilder(this@MyPublishActivity)
                .setView(inflate)
                .show()
        inflate.findViewById<TextView>(R.id.t1).text = "您确认删除吗？"
        inflate.findViewById<TextView>(R.id.tv_cancel).text = "取消"
        inflate.findViewById<TextView>(R.id.tv_sure).text = "确定"
        inflate.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog?.dismiss()
            dialog = null
        }
        inflate.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Deletion is started before the dialog closes; the row disappears later, when the
            // delete answer arrives.
            deletePost(position)
            dialog?.dismiss()
            dialog = null
        }
    }


}
