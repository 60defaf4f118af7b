/*
 * Shows a paged feed of posts with pull-to-refresh and load-more, and lets the user open, like or
 * remove a post. initData sets up the list and asks for page 1. getData fetches the current page
 * and type from ForumViewModel and passes the posts to setData, which wraps each one in a
 * ForumPostEntity carrying its row layout type. Those entries go into the data list that the
 * adapter shows. page and isHasMore are shared by the refresh and load-more listeners and the
 * response handler. Item clicks open a post or a web page, and child clicks like or unlike a post
 * or drop it from the list.
 */
package com.lannotor.waves.ui.forum

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lannotor.waves.R
import com.lannotor.waves.adapter.HoleBoilingAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.PostEntity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.AdsUtils

class HoleBoilingFragment : BaseFragment(){
    /**
     * Assigned in initData, so initData must run before getData or any like or unlike click.
     */
    lateinit var forumViewModel: ForumViewModel
    /**
     * Stays false until a successful response, so a load-more before that ends with no more data.
     */
    var isHasMore = false
    /**
     * Page number sent to holeData, starting at 1: refresh resets it, load-more raises it, and a
     * failure lowers it again.
     */
    var page: Int = 1
    var type = 1
    /**
     * The same list instance is handed to the adapter, so changes setData makes here are what the
     * adapter shows once it is notified.
     */
    var data = ArrayList<ForumPostEntity>()
    val adapter = HoleBoilingAdapter(data)
    override fun getLayoutId(): Int {
        return R.layout.fragment_hole_boiling
    }

    override fun initData() {
        forumViewModel = ViewModelProvider(this)[ForumViewModel::class.java]
        requireView().findViewById<RecyclerView>(R.id.rc_hole).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rc_hole).adapter = adapter
        getData()
    }

    fun getData(){
        // Both finish calls run after every response, including a null or failed one, so the
        // refresh and load-more indicators stop in all cases.
        forumViewModel.holeData(page,type).observe(this){
            if (it!=null){
                if (it.code==0){
                    // For example, if total is 25 and pages bring 10 items each, the list holds 20
                    // after page 2, so isHasMore is true; page 3 brings 5, the count reaches 25,
                    // and it becomes false.
                    setData(it.data.posts_list.data)
                    // Measured once setData has set this page, so the count includes the items
                    // just received.
                    isHasMore = it.data.posts_list.total>adapter.data.size
                }else if (page>1){
                    // A failed page is asked for again by the next load-more.
                    page--
                }
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        }
    }

    override fun setListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // Going back to page 1 makes setData clear the list before adding, instead of
            // appending.
            page = 1
            getData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            if (isHasMore){
                // page is raised before the request and is lowered again in getData if the
                // response code is not 0.
                page++
                getData()
            }else{
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMoreWithNoMoreData()
            }
        }
        // position indexes adapter.data; banners use datas.posts_id and other rows use datas.id,
        // sent as the string extra "id".
        adapter.setOnItemClickListener { adapter, view, position ->
            if (this.adapter.data[position]?.type==ForumPostEntity.BANNER){
                // Banners without a linked post open their URL instead
                if (this.adapter.data[position]?.datas?.posts_id==0){
                    // A banner with posts_id 0 and an empty URL does nothing when tapped.
                    if (!TextUtils.isEmpty(this.adapter.data[position]?.datas?.url)){
                        startActivity(Intent(requireContext(), WebViewActivity::class.java).putExtra("url",this.adapter.data[position]?.datas?.url))
                    }
                }else{
                    startActivity(Intent(requireContext(), PostDetailActivity::class.java).putExtra("id",this.adapter.data[position]?.datas?.posts_id.toString()))
                }
            }else{
                startActivity(Intent(requireContext(), PostDetailActivity::class.java).putExtra("id",this.adapter.data[position]?.datas?.id.toString()))
            }

        }
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.iv_logo -> {
                      this@HoleBoilingFragment.adapter.data[position]?.datas?.also {
                          if (it.islike==0){
                              // On code 0 the item object is changed in place and the whole list
                              // redrawn; for example, islike 0 with like_num 4 becomes islike 1
                              // with like_num 5.
                              forumViewModel.like(it.id.toString()).observe(requireActivity()){ response ->
                                  if (response.code == 0){
                                      it.islike = 1
                                      it.like_num = it.like_num+1
                                      this@HoleBoilingFragment.adapter.notifyDataSetChanged()
                                  }
                              }
                          }else{
                              // Undoes a like in the same way: on code 0, like_num 5 becomes 4 and
                              // islike goes back to 0.
                              forumViewModel.unlike(it.id.toString()).observe(requireActivity()){ response ->
                                  if (response.code == 0){
                                      it.islike = 0
                                      it.like_num = it.like_num-1
                                      this@HoleBoilingFragment.adapter.notifyDataSetChanged()
                                  }
                              }
                          }
                      }
                    }
                    R.id.iv_open->{
                        // Reports the post id through AdsUtils.update, then removes the row at
                        // that position and redraws the list.
                        AdsUtils.update(this@HoleBoilingFragment.adapter.data[position]?.datas?.id.toString())
                        this@HoleBoilingFragment.adapter.data.removeAt(
                            position)
                        this@HoleBoilingFragment.adapter.notifyDataSetChanged()
                    }
                }
            }

        })
    }
    // Picks the item layout type from the banner flag and the number of covers
    private fun setData(postList: List<PostEntity.PostsList.DataX>) {
        // A first load or a refresh (page 1) replaces the list, and later pages append to it.
        if (page==1){
            data.clear()
        }
        for (item in postList){
            // The banner flag wins over the covers, so a banner with three covers still gets the
            // BANNER layout.
            if (item.isbanner==1){
                data.add(ForumPostEntity(ForumPostEntity.BANNER,item))
            }else{
                // Three or more covers gives THREE, one or two give LEFTTEXTRIGHTPIC, and none
                // gives ALLTEXT; for example, two covers map to LEFTTEXTRIGHTPIC.
                if (item.covers.size>=3){
                    data.add(ForumPostEntity(ForumPostEntity.THREE,item))
                }else{
                    if (item.covers.size in 1..2){
                        data.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC,item))
                    }else{
                        data.add(ForumPostEntity(ForumPostEntity.ALLTEXT,item))
                    }
                }
            }
        }
        // A single full redraw after all items are added, rather than one redraw per item.
        adapter.notifyDataSetChanged()
    }

}
