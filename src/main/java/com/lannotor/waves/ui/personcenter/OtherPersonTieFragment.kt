/*
 * Shows a paged list of posts for the user in userId, or only a text notice when post_show is 0.
 * initData and search prepare the RecyclerView and call getMyPublish. getMyPublish observes
 * ForumViewModel.myCreate for the current page and passes the posts to setData. setData turns each
 * post into a typed row in the shared data list that the adapter was built from. The refresh and
 * load-more listeners change page, read isHasMore and call getMyPublish again, while click
 * listeners open other screens, remove rows or toggle likes through the same view model.
 */
package com.lannotor.waves.ui.personcenter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.PostEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.forum.ForumViewModel
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.minesub.OtherInfoPublishAdapter
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.utils.SPUtils

/**
 * post_show chooses between the notice and the list, and userId is sent with every myCreate
 * request.
 */
class OtherPersonTieFragment(var post_show: Int = 0, var userId: String = "") : BaseFragment() {
    /**
     * The adapter is built from this list, and setData fills it in place and then notifies the
     * adapter, so rows follow its contents.
     */
    var data = ArrayList<ForumPostEntity>()
    val adapter = OtherInfoPublishAdapter(data)
    /**
     * This is true when the last response held at least one post. For example, if page 3 comes
     * back empty, the next load-more ends with no more data and sends no request.
     */
    var isHasMore = false
    /**
     * This is assigned only on the non-zero post_show path of initData or search, and the like
     * handlers below rely on that.
     */
    lateinit var forumViewModel :ForumViewModel
    /**
     * The page number starts at 1. Refresh and search reset it to 1, load-more raises it, and a
     * failed request lowers it again.
     */
    var page = 1
    override fun getLayoutId(): Int {

        return R.layout.fragment_other_person_tie
    }

    override fun initData() {
        super.initData()
        // With post_show 0, the list stays hidden and no request is made, so no list listener can
        // fire.
        if (post_show == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.GONE
            forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
            requireView().findViewById<RecyclerView>(R.id.rc_hot_post).layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rc_hot_post).adapter = adapter
            // page is still 1 here, so setData replaces the list instead of appending to it.
            getMyPublish()
        }

    }

    /**
     * The searchInfo text plays no part here. This repeats the initData setup and reloads from
     * page 1.
     */
    override fun search(searchInfo: String) {
        if (post_show == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.GONE
            forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
            requireView().findViewById<RecyclerView>(R.id.rc_hot_post).layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rc_hot_post).adapter = adapter
            page = 1
            getMyPublish()
        }
    }

    override fun setListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // Resetting page to 1 makes setData clear the old rows and re-enable load-more.
            page = 1
            getMyPublish()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            if (isHasMore) {
                // The page number is raised before the request, so getMyPublish asks for the next
                // page and steps back if it fails.
                page++
                getMyPublish()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMoreWithNoMoreData()
            }
        }
        // A banner row opens its linked post, or its url when no post is linked. Any other row
        // opens the post by its own id.
        adapter.setOnItemClickListener { adapter, view, position ->
            if ((adapter.data[position] as? ForumPostEntity?)?.type == ForumPostEntity.BANNER) {
                // A banner without a linked post opens its url instead
                if ((adapter.data[position] as? ForumPostEntity?)?.datas?.posts_id == 0 ) {
                    if (!TextUtils.isEmpty((adapter.data[position] as? ForumPostEntity?)?.datas?.url)) {
                        startActivity(
                            Intent(
                                requireContext(),
                                WebViewActivity::class.java
                            ).putExtra("url", (adapter.data[position] as? ForumPostEntity?)?.datas?.url)
                        )
                    }
                    return@setOnItemClickListener
                }
                // Banners link through posts_id, while normal rows below use datas.id.
                startActivity(
                    Intent(
                        requireContext(),
                        PostDetailActivity::class.java
                    ).putExtra("id", (adapter.data[position] as? ForumPostEntity?)?.datas?.posts_id.toString())
                )
            } else {
                startActivity(
                    Intent(requireContext(), PostDetailActivity::class.java).putExtra(
                        "id",
                        (adapter.data[position] as? ForumPostEntity?)?.datas?.id.toString()
                    )
                )
            }
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_delete -> {
                    // The row is removed from the list right after this call, without waiting for
                    // any result.
                    AdsUtils.update((adapter.data[position] as? ForumPostEntity?)?.datas?.id.toString())
                    adapter.data.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
                R.id.iv_dian_zan -> {
                    val like = (adapter.data[position] as? ForumPostEntity?)?.datas
                    if (like != null) {
                        if(like.islike == 0){
                            // The like request is observed with the activity as owner. Only a
                            // response with code 0 changes the local state.
                            forumViewModel.like(like.id.toString()).observe(requireActivity(),object :Observer<BaseResponse<Any>>{
                                override fun onChanged(t: BaseResponse<Any>?) {
                                   if(t?.code == 0){
                                       like.islike = 1
                                       // The count is updated locally instead of reloading, so 5
                                       // likes shows as 6 after a successful like.
                                       like.like_num  = like.like_num  + 1
                                       adapter.notifyDataSetChanged()
                                   }
                                }
                            })
                        }else{
                            // This mirrors the like branch, and after a successful unlike 6 likes
                            // shows as 5.
                            forumViewModel.unlike(like.id.toString()).observe(requireActivity(),object :Observer<BaseResponse<Any>>{
                                override fun onChanged(t: BaseResponse<Any>?) {
                                    if(t?.code == 0){
                                        like.islike = 0
                                        like.like_num  = like.like_num  - 1
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                            })
                        }
                    }

                }
                R.id.c_personal_info -> {
                    // This compares the stored user id with the row's user_id as strings. On a
                    // match the user's own center opens instead of the other-person screen.
                    if(SPUtils.instance.getString(WavesConstant.USERID) != (adapter.data[position] as? ForumPostEntity?)?.datas?.user_id.toString()){
                        startActivity(
                            Intent(
                                requireContext(),
                                OtherPersonalCenterActivity::class.java
                            ).putExtra("id", (adapter.data[position] as? ForumPostEntity?)?.datas?.user_id.toString())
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

    private fun getMyPublish() {
        // The response is observed with the fragment as owner, and each call passes the page value
        // current at that moment.
        forumViewModel.myCreate(userId, page).observe(this, object : Observer<BaseResponse<PostEntity>> {
            override fun onChanged(t: BaseResponse<PostEntity>?) {
                // A failed request keeps the rows, leaves a load-more's page where it was and
                // finishes both indicators.
                if (t?.data == null) {
                    // For example, a load-more that moved page from 2 to 3 and then failed puts it
                    // back to 2. A failed refresh keeps page at 1.
                    if (page > 1) page--
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    return
                }
                // data is non-null here, and the nested posts_list and data fields are read
                // without null checks.
                setData(t.data.posts_list.data)
            }
        })
    }

    private fun setData(postsList: List<PostEntity.PostsList.DataX>) {
        // An empty page sets this to false, which the load-more listener checks before requesting
        // again.
        isHasMore = postsList.isNotEmpty()
        // Only the first page clears the old rows. Resetting no-more-data undoes an earlier
        // finishLoadMoreWithNoMoreData so that load-more works again.
        if (page == 1) {
            data.clear()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(false)
        }
        for (bean in postsList) {

            // A banner flag wins over the cover count, so a banner with three covers still becomes
            // a BANNER row.
            if (bean.isbanner == 1) {
                data.add(ForumPostEntity(ForumPostEntity.BANNER, bean))
            } else {
                // Cover counts map as follows: 3 or more gives THREE, 1 or 2 gives
                // LEFTTEXTRIGHTPIC, and 0 falls through to ALLTEXT.
                if (bean.covers.size >= 3) {
                    data.add(ForumPostEntity(ForumPostEntity.THREE, bean))
                } else if (bean.covers.size in 1..2) {
                    data.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC, bean))
                } else {
                    data.add(ForumPostEntity(ForumPostEntity.ALLTEXT, bean))
                }
            }
        }
        // One call serves both refresh and load-more, so both indicators are finished whichever
        // one started the request.
        adapter.notifyDataSetChanged()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
    }
}
