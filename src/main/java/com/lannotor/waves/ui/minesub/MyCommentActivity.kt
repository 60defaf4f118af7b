/*
 * Shows the signed-in user's own comments in a paged, searchable list, and lets the user open a
 * commented post or delete a comment. init sets up the view model and the adapter over the shared
 * datas list, then getData requests page `page`, filtered by `name` and the user id stored in
 * SPUtils. getData turns each returned comment into a row whose type depends on how many covers
 * its post has. Refresh, load-more and the search key first reset or advance page and name, then
 * call getData, so these fields are the state each request reads. Deleting goes through a popup,
 * then a confirmation dialog, then deleteComment.
 */
package com.lannotor.waves.ui.minesub

import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lannotor.waves.R
import com.lannotor.waves.adapter.CommentAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.entity.MyCommentEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.mine.MyNewCommentEntity
import com.lannotor.waves.ui.personcenter.PersonalViewModel
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import kotlinx.android.synthetic.main.activity_my_comment.*

class MyCommentActivity : BaseActivity() {
    lateinit var commentAdapter: CommentAdapter
    // Set from each successful response; the load-more listener checks it before advancing page.
    var isHasMore = false
    lateinit var personalViewModel: PersonalViewModel
    // Search text sent with every request; it is empty until a search is submitted, and a
    // pull-to-refresh keeps the last submitted value.
    var name = ""
    // One-based number of the page that the next getData call asks for.
    var page = 1
    // The same list is handed to the adapter, so clearing or adding here and then calling
    // notifyDataSetChanged redraws the rows.
    var datas = arrayListOf<MyNewCommentEntity>()
    override fun init() {
        personalViewModel = ViewModelProvider(this).get(PersonalViewModel::class.java)
        rc_comment.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        commentAdapter = CommentAdapter(datas)
        rc_comment.adapter = commentAdapter
        // The first load runs with page 1 and an empty name.
        getData()
    }

    private fun getData() {
        (personalViewModel.myComment(SPUtils.getInstance().getString(WavesConstant.USERID).toString(), name, page))
            .observe(this, Observer<BaseResponse<MyCommentEntity>> {
                it?.let {
                    if (it.code == 0) {
                        // More pages are requested only while the response last_page exceeds the
                        // current page; for example, last_page 3 with page 2 gives true, and page 3
                        // gives false.
                        isHasMore = it.data.comment_list.last_page > page
                        // Page 1 means a refresh or a new search, so the old rows are replaced;
                        // later pages are appended.
                        if (page == 1) {
                            datas.clear()
                        }
                        for (notice in it.data.comment_list.data) {
                            // Row type follows the cover count: 4 covers gives THREE, 2 gives
                            // LEFTTEXTRIGHTPIC, and 0 gives ALLTEXT.
                            if (notice.posts.covers.size >= 3) //三张及以上
                                datas.add(MyNewCommentEntity(ForumPostEntity.THREE, notice))
                            else if (1 <= notice.posts.covers.size && 2 >= notice.posts.covers.size) //一到二张
                                datas.add(
                                    MyNewCommentEntity(
                                        ForumPostEntity.LEFTTEXTRIGHTPIC,
                                        notice
                                    )
                                )
                            else //一张没有
                                datas.add(MyNewCommentEntity(ForumPostEntity.ALLTEXT, notice))
                        }
                        commentAdapter.notifyDataSetChanged()
                    } else if (page > 1) {
                        // A failed page is asked for again by the next load-more.
                        page--
                    }
                    // Both indicators are finished because this callback serves refresh and
                    // load-more alike, whatever the code.
                    refresh.finishLoadMore()
                    refresh.finishRefresh()
                }

            })
    }

    override fun setContentView(): Int {
        return R.layout.activity_my_comment
    }

    override fun setListener() {
        super.setListener()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        refresh.setOnRefreshListener {
            page = 1
            getData()
        }
        refresh.setOnLoadMoreListener {
            // When isHasMore is false, no request is sent and the footer is switched to its
            // no-more-data state.
            if (isHasMore) {
                page++
                getData()
            } else {
                refresh.finishLoadMoreWithNoMoreData()
            }
        }
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action starts a query, but returning true consumes every editor
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1
                    name = et_search.text.toString()
                    getData()
                }
                return true
            }
        })
        commentAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.detail -> {//帖子详情
                    val intent = Intent(this, PostDetailActivity::class.java)
                    // The post id is passed as the string extra "id"; a null entry or id becomes
                    // the text "null" through toString.
                    startActivity(intent.putExtra("id", (adapter.data[position] as MyNewCommentEntity?)?.datas?.posts_id.toString()))
                }
                R.id.ll_post -> {//删除评论
                    // The popup is anchored to the tapped row's ll_post view; if that view is not
                    // found, nothing is shown.
                    val view2 = commentAdapter.getViewByPosition(
                        rc_comment,
                        position,
                        R.id.ll_post
                    )
                    view2?.let {
                        PopUtils.showDeleteComment(view2) {
                            showDelete(position)
                        }
                    }
                }
            }
        }
    }

    private fun showDelete(position: Int) {
        // Kept nullable so that both buttons dismiss the same dialog and then drop the reference.
        var builder: AlertDialog? = null
        var v_dialog =
            LayoutInflater.from(this)
                .inflate(R.layout.dialog_attention_each_other, null)
        builder = MaterialAlertDialogBuilder(this)
            .setView(v_dialog)
            .show()
        v_dialog.findViewById<TextView>(R.id.t1).text = "您确认删除吗？"
        v_dialog.findViewById<TextView>(R.id.tv_cancel).text = "取消"
        v_dialog.findViewById<TextView>(R.id.tv_sure).text = "确定"
        v_dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            builder?.dismiss()
            builder = null
        }
        v_dialog.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            (personalViewModel.deleteComment(commentAdapter.data[position]?.datas?.id)).observe(
                this, Observer<BaseResponse<Any>> {
                    it?.let {
                        // On a non-zero code the row stays and the dialog remains open.
                        if (it.code == 0) {
                            commentAdapter.data.removeAt(position)
                            commentAdapter.notifyDataSetChanged()
                            builder?.dismiss()
                            builder = null
                        }
                    }
                })
        }
    }
}
