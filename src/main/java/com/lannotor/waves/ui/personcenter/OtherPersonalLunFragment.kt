/*
 * Lists a user's comments in a paged, pull-to-refresh RecyclerView, or shows the tv_info text
 * instead when comment_show is 0. initData and search connect rc_hot_post to commentAdapter, which
 * wraps the datas list, and then call getData. getData observes PersonalViewModel.myComment for
 * the current page and appends typed rows. The refresh listener resets page to 1, while load-more
 * raises it only when the last response reported a later page. The page, datas and isHasMore
 * fields are shared by all these paths, and a tap on a row's detail view opens PostDetailActivity
 * for that comment's post.
 */
package com.lannotor.waves.ui.personcenter

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lannotor.waves.R
import com.lannotor.waves.adapter.CommentAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.mine.MyNewCommentEntity
import com.lannotor.waves.ui.publish.PostDetailActivity

/**
 * userId is sent to myComment as the user whose comments are listed; comment_show only chooses
 * between the list and the info text.
 */
class OtherPersonalLunFragment(var comment_show : Int = 0,var userId: String = ""):BaseFragment() {
    lateinit var personalViewModel: PersonalViewModel
    var name=""
    /**
     * Number of the page last requested, starting at 1; getData reads it and treats 1 as a reload.
     */
    var page=1
    var datas= ArrayList<MyNewCommentEntity>()
    /**
     * commentAdapter is built over datas, so getData edits that same list in place and then
     * notifies; assigning a new list to datas would leave the adapter showing the old one.
     */
    var commentAdapter = CommentAdapter(datas)
    /**
     * Starts false, so a load-more before the first successful response ends with no more data and
     * does not change page.
     */
    var isHasMore = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_other_person_lun
    }

    override fun initData() {
        super.initData()

        // personalViewModel is assigned only in the non-zero branch, so code that uses it depends
        // on comment_show being non-zero.
        if (comment_show==0){
            // With comment_show 0, no view model is created and no request is made.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.tv_info).visibility=View.VISIBLE
        }else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_info).visibility=View.GONE
            personalViewModel = ViewModelProvider(this).get(PersonalViewModel::class.java)
            requireView().findViewById<RecyclerView>(R.id.rc_hot_post).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rc_hot_post).adapter = commentAdapter
            getData()
        }

    }

    /**
     * Repeats the initData setup with the same adapter over the same datas list. It reloads from
     * page 1.
     */
    override fun search(searchInfo: String) {
        super.search(searchInfo)
        if (comment_show==0){
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.tv_info).visibility=View.VISIBLE
        }else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_info).visibility=View.GONE
            personalViewModel = ViewModelProvider(this).get(PersonalViewModel::class.java)
            requireView().findViewById<RecyclerView>(R.id.rc_hot_post).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rc_hot_post).adapter = commentAdapter
            page=1
            getData()
        }

    }
    private fun getData() {
        // The observer is bound to the fragment's lifecycle (this), and it handles both the first
        // page and later pages.
        personalViewModel.myComment(userId ,page=page).observe(this, Observer {
            // A null response or any non-zero code counts as failure.
            if (it != null && it.code == 0) {
                // More pages are offered while last_page exceeds the current page. For example,
                // last_page 3 at page 2 allows one more load, and page 3 stops.
                isHasMore = (it.data.comment_list.last_page >page)
                if (page==1) {
                    datas.clear()
                    // Clearing the no-more-data flag lets load-more work again after an earlier
                    // finishLoadMoreWithNoMoreData.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(false)
                }
                for (x in it.data.comment_list.data){

                    // Picks the row type from the cover count: 3 or more gives THREE, and 1–2
                    // gives LEFTTEXTRIGHTPIC. The else branch takes 0.
                    if (x.posts.covers.size>=3){
                        //多图
                        datas.add(MyNewCommentEntity(ForumPostEntity.THREE,x))
                    }
                    else if(x.posts.covers.size in 1..2){
                        //一到两张图
                        datas.add(MyNewCommentEntity(ForumPostEntity.LEFTTEXTRIGHTPIC,x))
                    }
                    else{
                        //纯文本
                        datas.add(MyNewCommentEntity(ForumPostEntity.ALLTEXT,x))
                    }
                }
                commentAdapter.notifyDataSetChanged()
            } else if (page > 1) {
                // A failed load-more leaves the page where it was, so the next one asks for it again.
                page--
            }
            // This observer serves both refresh and load-more, so both indicators are finished
            // here, whether the request succeeded or not.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        })
    }
    override fun setListener() {
        super.setListener()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object :
            OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                // A pull-to-refresh always restarts at page 1, which makes getData clear datas
                // before adding the new rows.
                page = 1
                getData()
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object :
            OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                if (isHasMore) {
                    page++
                    getData()
                } else {
                    // page is left unchanged here and no request is made.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMoreWithNoMoreData()
                }
            }

        })
        commentAdapter.setOnItemChildClickListener(object :BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                when(view.id){
                    // The post id is passed as a string extra named id; with a null entry or
                    // posts_id, toString gives the text null.
                    R.id.detail ->startActivity(Intent(requireContext(),PostDetailActivity::class.java).putExtra("id",commentAdapter.data.get(i)?.datas?.posts_id.toString()))
                }
            }

        })
    }
}
