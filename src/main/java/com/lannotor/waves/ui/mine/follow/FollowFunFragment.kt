/*
 * Shows a paged list of users fetched through FollowViewModel.fansList, with pull-to-refresh,
 * load-more and a nickname search that all go through getData and share the page, nickname and
 * isHasMore fields. Resume, refresh and search reset page to 1, so the adapter's list is replaced,
 * while load-more advances page and appends. Row child clicks follow a user, confirm an unfollow
 * in a dialog or open a profile, and tapping a mutual row opens a chat. followViewModel is
 * assigned only in initData, so that must run before anything calls getData.
 */
package com.lannotor.waves.ui.mine.follow

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.FansAndFollowEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.message.ChartActivity_
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.utils.SPUtils

class FollowFunFragment: BaseFragment() {

    /**
     * Created on first use; its data list is indexed by the click position in every listener, so
     * positions must match the list currently shown.
     */
    val adapter by lazy { FollowAdapter() }

    /**
     * Accessing this before initData assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var followViewModel: FollowViewModel

    /**
     * Passed unchanged as the second fansList argument on every request; nothing in this class
     * changes it.
     */
    var type = 2
    /**
     * Number of the most recently requested page: set to 1 by resume, refresh and search, raised
     * only by load-more, and lowered again when a later page fails.
     */
    var page = 1
    /**
     * Stays false until a successful response shows that last_page is beyond page.
     */
    var isHasMore = false

    /**
     * Empty until search sets it, and then kept for resume, refresh and load-more requests.
     */
    var nickname = ""

    override fun initData() {
        super.initData()

        followViewModel = ViewModelProvider(this)[FollowViewModel::class.java]

        requireView().findViewById<RecyclerView>(R.id.rc).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.rc).adapter = adapter
    }

    /**
     * Reloads every time the fragment resumes, from page 1 with the current nickname, e.g. after
     * returning from a profile or chat screen.
     */
    override fun onResume() {
        super.onResume()

        page = 1
        getData()
    }

    override fun setListener() {
        super.setListener()

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            page = 1
            getData()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            // When false, the layout is told there is no more data, and that state holds until a
            // successful page-1 response calls setNoMoreData(false).
            if (isHasMore) {
                page ++
                getData()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMoreWithNoMoreData()
            }
        }

        adapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.cl_root -> {
                    // The row is marked mutual and redrawn as soon as a code-0 response arrives;
                    // the observer lives as long as the activity.
                    followViewModel.concern(adapter.data[position].user_id.toString()).observe(requireActivity(), object : Observer<BaseResponse<Any>> {
                        override fun onChanged(response: BaseResponse<Any>) {
                            if (response.code != 0) return
                            adapter.data[position].ismutual = 1
                            adapter.notifyDataSetChanged()
                        }

                    })
                }

                R.id.tv_each_other -> {
                    showEachOther(position)
                }

                R.id.iv_img -> {
                    // Compares the stored user id with the row's id as strings, so the signed-in
                    // user's own avatar opens the self screen with no id extra.
                    if (SPUtils.getInstance().getString(WavesConstant.USERID) != adapter.data[position]?.user_id.toString()) {
                        startActivity(
                                Intent(
                                        requireContext(),
                                        OtherPersonalCenterActivity::class.java
                                ).putExtra("id",adapter.data[position]?.user_id.toString())
                        )
                    } else {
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

        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.data[position].ismutual == 1) {
                // The signed-in user's own row never opens a chat with itself.
                if (adapter.data[position].user_id.toString() == SPUtils.getInstance().getString(WavesConstant.USERID)) {
                    return@setOnItemClickListener
                }
                startActivity(
                        Intent(
                                requireContext(),
                                ChartActivity_::class.java
                        ).putExtra("nick_name",adapter.data[position].nickname)
                                .putExtra("to_user_id",adapter.data[position].user_id.toString())
                )
            }
        }
    }

    private fun showEachOther(position: Int) {
        val dialogView: View = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_attention_each_other, null)
        // Kept as a nullable var so both buttons can clear it; once it is null, a later dismiss
        // through the safe call does nothing.
        var dialog: AlertDialog? = MaterialAlertDialogBuilder(requireContext())
                .setView(dialogView)
                .show()

        dialogView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog?.dismiss()
            dialog = null
        }
        dialogView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The dialog stays open until a code-0 response arrives, then the row is marked not
            // mutual and the dialog closed.
            followViewModel.unconcern(adapter.data[position].user_id.toString()).observe(requireActivity(), object : Observer<BaseResponse<Any>> {
                override fun onChanged(response: BaseResponse<Any>) {
                    if (response.code != 0) return
                    adapter.data[position].ismutual = 0
                    adapter.notifyDataSetChanged()
                    dialog?.dismiss()
                    dialog = null
                }
            })
        }
    }

    /**
     * Every call observes the LiveData that fansList returns, bound to this fragment's lifecycle,
     * and reads page at the moment the response arrives.
     */
    fun getData() {
        followViewModel.fansList(nickname,
            type,
            page
        ).observe(this, object : Observer<BaseResponse<FansAndFollowEntity>> {
            override fun onChanged(response: BaseResponse<FansAndFollowEntity>) {
                if (response.code == 0) {
                    // More pages remain while last_page exceeds the current page number, e.g. 3 with
                    // page 2 gives true and page 3 gives false.
                    isHasMore = response.data.list.last_page > page
                    // A page-1 response replaces the whole list, e.g. after a search, and reopens
                    // load-more.
                    if (page == 1) {
                        adapter.setNewData(response.data.list.data)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(false)
                    } else {
                        adapter.addData(response.data.list.data)
                    }
                } else if (page > 1) {
                    // A failed page is asked for again by the next load-more.
                    page--
                }
                // Both indicators are finished on every response, success or failure, so whichever
                // of refresh or load-more started the request stops spinning.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            }

        })
    }

    /**
     * A new search term restarts from page 1 so results for the old term are replaced, not
     * appended.
     */
    override fun search(searchInfo: String) {
        nickname = searchInfo
        page = 1
        getData()
    }

    /**
     * The layout must contain the rc and refresh views that this class looks up by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_follow
    }
}
