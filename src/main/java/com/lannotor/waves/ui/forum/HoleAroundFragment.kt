/*
 * Shows a paged, pull-to-refresh list of posts in a RecyclerView, fetched through
 * ForumViewModel.holeData with the current page, the type and the host activity's city id. The
 * fragment's data list, page counter and isHasMore flag are shared by resume, refresh and
 * load-more, which all funnel into getData_2 and then setData. setData wraps each post in a
 * ForumPostEntity row whose kind picks the layout. Item clicks open a web page or a post detail
 * screen, and child clicks toggle a like or hide a post.
 */
package com.lannotor.waves.ui.forum

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.HoleBoilingAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.PostEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.AdsUtils
import kotlinx.android.synthetic.main.fragment_hole_around.view.*

class HoleAroundFragment : BaseFragment() {
    // Assigned in initData; listeners and getData_2 read it, so any of them running before
    // initData makes lateinit throw.
    lateinit var forumViewModel: ForumViewModel
    // Page number sent to holeData: set to 1 by refresh and resume, raised by load-more, lowered
    // again when a later page fails.
    var page:Int=1
    // Recomputed after each successful load; for example a server total of 25 with 20 rows held
    // gives true.
    var isHasMore=false
    var type:Int=2
    var cityId:String=""
    // The same list instance backs the adapter, so setData edits it in place and notifies instead
    // of replacing it.
    var data=ArrayList<ForumPostEntity>()
    val adapter by lazy {
        HoleBoilingAdapter(data)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hole_around
    }

    override fun initData() {
        forumViewModel= ViewModelProvider(this).get(ForumViewModel::class.java)

        // view!! needs the fragment's view to exist when initData runs.
        view!!.rc_hole.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )
        view!!.rc_hole.adapter = adapter

    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads the list from page 1.
        page=1
        getData_2()
    }

    override fun setListener() {

        view!!.refresh.setOnRefreshListener(object:OnRefreshListener{
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page=1
                    getData_2()
                }

            })
            .setOnLoadMoreListener(object:OnLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    if(isHasMore){
                        page++
                        getData_2()
                    }else{
                        // This closes the footer in its no-more-data state until a page-1 load in
                        // setData reopens it.
                        view!!.refresh.finishLoadMoreWithNoMoreData()
                    }
                }

            })

        // Banner rows open either a URL or the post named by posts_id, while ordinary rows open
        // the post by its own id.
        adapter.setOnItemClickListener{ adapter, view, position ->
            if(this@HoleAroundFragment.adapter.data[position]?.type== ForumPostEntity.BANNER){
                val posts_id=this@HoleAroundFragment.adapter.data[position]?.datas?.posts_id
                // A posts_id of 0 takes the URL branch, and an empty or null url makes the click
                // do nothing.
                if(posts_id==0){
                    if(!TextUtils.isEmpty(this@HoleAroundFragment.adapter.data[position]?.datas?.url)){
                        startActivity(
                            Intent(
                                requireContext(),
                                WebViewActivity::class.java
                            ).putExtra("url", this@HoleAroundFragment.adapter.data[position]?.datas?.url)
                        )
                    }
                }else{
                    (activity)?.let {
                        // The host activity is added to App.list before the detail screen starts.
                        App.list.add(it)
                    }
                    startActivity(
                        Intent(
                            requireContext(),
                            PostDetailActivity::class.java
                        ).putExtra("id", this@HoleAroundFragment.adapter.data[position]?.datas?.posts_id.toString())
                    )
                }

            }else{
                (activity)?.let {
                    App.list.add(it)
                }
                startActivity(
                    Intent(
                        requireContext(),
                        PostDetailActivity::class.java
                    ).putExtra("id", this@HoleAroundFragment.adapter.data[position]?.datas?.id.toString())
                )
            }

        }
        adapter.setOnItemChildClickListener{ adapter, view, position ->
            when(view.id){
                //点赞
                R.id.iv_logo->{
                    this@HoleAroundFragment.adapter.data[position]?.datas?.apply {
                        if (this.islike == 0) {
                            // islike and like_num change only when the server answers code 0, so a
                            // failed call leaves the row as it was; for example like_num 4 becomes
                            // 5. The observer is tied to the activity's lifecycle.
                            forumViewModel.like(this.id.toString()).observe(requireActivity(),object:Observer<BaseResponse<Any>>{
                                override fun onChanged(t: BaseResponse<Any>) {
                                    if(t.code==0){
                                        this@apply.islike=1
                                        this@apply.like_num=this@apply.like_num+1
                                        this@HoleAroundFragment.adapter.notifyDataSetChanged()
                                    }
                                }

                            })
                        } else {
                            // Mirrors the like branch: on code 0 the flag goes back to 0 and the
                            // count drops by one.
                            forumViewModel.unlike(this.id.toString()).observe(requireActivity(),object:Observer<BaseResponse<Any>>{
                                override fun onChanged(t: BaseResponse<Any>) {
                                    if(t.code==0){
                                        this@apply.islike=0
                                        this@apply.like_num=this@apply.like_num-1
                                        this@HoleAroundFragment.adapter.notifyDataSetChanged()
                                    }
                                }

                            })
                        }
                    }
                }
                //屏蔽帖子
                R.id.iv_open->{
                    // The post id is passed to AdsUtils.update, then the row is removed from the
                    // local list alone.
                    AdsUtils.update(this@HoleAroundFragment.adapter.data[position]?.datas?.id.toString())
                    this@HoleAroundFragment.adapter.data.removeAt(position)
                    this@HoleAroundFragment.adapter.notifyDataSetChanged()
                }
            }

        }
    }

    fun getData_2(){
        (activity as TreeHoleActivity).let {
            forumViewModel.holeData(page,type,it.cityId).observe(this,object:Observer<BaseResponse<PostEntity>>{
                override fun onChanged(t: BaseResponse<PostEntity>?) {
                    if(t!=null){
                        if(t.code==0){
                            setData(t.data.posts_list.data)
                            // Computed after setData, so the row count already includes the rows
                            // just added.
                            isHasMore=(t.data.posts_list.total>adapter.data.size)
                        }else if(page>1){
                            // A failed page is asked for again by the next load-more.
                            page--
                        }
                    }
                    // Both finish calls run for every response, failures included, so neither the
                    // header nor the footer is left spinning.
                    view!!.refresh.finishLoadMore()
                    view!!.refresh.finishRefresh()
                }

            })
        }

    }

    private fun setData(mList: List<PostEntity.PostsList.DataX>?){
        // Page 1 replaces the list and later pages append to it. A refresh or a resume resets page
        // to 1 before loading, and the footer can load more again.
        if(page==1){
            data.clear()
            view!!.refresh.setNoMoreData(false)
        }
        // A null list adds nothing, so a null page 1 leaves the list empty after the clear above.
        mList?.forEach {
            if(it.isbanner==1){
                data.add(ForumPostEntity(ForumPostEntity.BANNER,it))
            }else{
                // Banners skip the cover checks. One or two covers use the side-picture layout,
                // three or more use THREE, and no covers fall through to ALLTEXT.
                if(it.covers.size<=3&&it.covers.size in 1..2){
                    data.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC,it))
                }else if(it.covers.size>=3){
                    data.add(ForumPostEntity(ForumPostEntity.THREE,it))
                }else{
                    data.add(ForumPostEntity(ForumPostEntity.ALLTEXT,it))
                }
            }



        }
        // A full notify follows each load, since rows may have been cleared as well as appended.
        adapter.notifyDataSetChanged()
    }

}
