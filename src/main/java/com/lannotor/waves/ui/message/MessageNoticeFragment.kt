/*
 * Builds and drives the notice list screen. Each load asks ChartViewModel.notice for a page and
 * turns the response into NoticeEntity rows. Page 1 clears the list and adds an optional fans row
 * and a system row. Every comment-list entry then becomes a banner or comment row depending on
 * isbanner. The fields page, datas and isHasMore are shared between the loader and the refresh and
 * load-more listeners. Child clicks are routed by view id and row type to follow, delete, dismiss,
 * or open another screen.
 */
package com.lannotor.waves.ui.message

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.NoticeIndexEntity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.widget.SlideRecyclerView

class MessageNoticeFragment : BaseFragment() {
    /**
     * Supplies the notice, concern and delete requests as observables, which this fragment
     * observes with itself as lifecycle owner; it must be set in initData before any load runs.
     */
    lateinit var charViewModel: ChartViewModel


    /**
     * Decides whether a load-more gesture sends a request or only shows the no-more-data footer.
     */
    var isHasMore = false

    /**
     * Row list given to the adapter; page 1 responses clear it and later pages append to it.
     */
    var datas = arrayListOf<NoticeEntity>()
    /**
     * Page the next request asks for; resume and refresh reset it to 1, load-more raises it only
     * while isHasMore is true.
     */
    var page = 1
    /**
     * Created on first access, wrapping datas.
     */
    val noticeAdapter by lazy { MessageNoticeAdapter(datas) }


    override fun initData() {

        super.initData()
        // Scoped to this fragment, so the same instance serves every resume and refresh.
        charViewModel = ViewModelProvider(this).get(ChartViewModel::class.java)
        val rcNotice = requireView().findViewById<SlideRecyclerView>(R.id.rc_notice)
        rcNotice.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rcNotice.adapter = noticeAdapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume from page 1, which clears the list when the response arrives.
        page = 1
        getNoticeData()
    }

    private fun getNoticeData() {
        // Every call registers a new observer, and the handler reads the page field when the
        // response arrives, not when it was requested.
        charViewModel.notice(page).observe(this, Observer {
            if (it != null) {
                if (it.code == 0) {
                    // Compared before this response's rows are added: with total 20 and 12 rows
                    // already shown, 20 >= 12 gives true.
                    isHasMore = it.data.comment_list.total >= noticeAdapter.data.size
                    if (page == 1) {
                        datas.clear()
                    }
                    // The fans row exists only on the first page and only when the response
                    // carries fans.
                    if (page == 1 && it.data.fans != null) {
                        val noticeEntity = NoticeEntity(
                            NoticeEntity.ATTENTION,
                            it.data.fans
                        )
                        datas.add(noticeEntity)


                    }

                    // A system row is added with the first page. Only the third field,
                    // new_notice, carries content; the rest are empty or -1 placeholders.
                    if (page == 1) datas.add(
                        NoticeEntity(
                            NoticeEntity.SYSTEM,
                            NoticeIndexEntity.CommentList.Data(
                                "", -1, it.data.new_notice, -1,
                                "", "", -1, "", -1, -1, "", "",
                                -1, "", -1, null, -1,
                                -1, -1, -1, -1, "", -1, -1
                            )
                        )
                    )

                    // The inner it is each comment-list entry and shadows the response.
                    it.data.comment_list.data.forEach {
                        if (it.isbanner == 1) {
                            datas.add(NoticeEntity(NoticeEntity.BANNER, it))

                        } else {
                            datas.add(NoticeEntity(NoticeEntity.PINGLUN, it))

                        }
                    }
                    // Fallback system row with fixed text, built with the same placeholder fields
                    // as the first-page system row.
                    if (datas.size == 0) {

                        datas.add(
                            NoticeEntity(
                                NoticeEntity.SYSTEM,
                                NoticeIndexEntity.CommentList.Data(
                                    "", -1, "没有新的消息", -1,
                                    "", "", -1, "", -1, -1, "", "",
                                    -1, "", -1, null, -1,
                                    -1, -1, -1, -1, "", -1, -1
                                )
                            )
                        )

                    }
                    // One full rebind after all rows of this response are in place.
                    noticeAdapter.notifyDataSetChanged()

                }
            }
        })
        // These run right after subscribing, so both indicators close without waiting for the
        // response.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
    }

    override fun setListener() {
        /**
         * 刷新
         */
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            page = 1
            getNoticeData()
        }

        // Without more data no request is sent and the footer switches to its no-more-data state.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            if (isHasMore) {
                page += 1
                getNoticeData()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMoreWithNoMoreData()
            }
        }
        /**
         * 点击删除数据，点击关注
         */
        noticeAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                var id = ""
                var type = ""
                // position is the adapter index at click time, and every branch reads
                // noticeAdapter.data[position] from it.
                when (view.id) {
                    // Follows the row's user and removes the row once the server returns code 0; a
                    // null user_id is sent as the text "null".
                    R.id.bt_attention -> {
                        //点击关注
                        charViewModel.concern(
                            noticeAdapter.data[position]?.data?.user_id.toString()
                        ).observe(this@MessageNoticeFragment, Observer {
                            if (it != null) {
                                if (it.code == 0) {
                                    noticeAdapter.data.removeAt(position)
                                    noticeAdapter.notifyDataSetChanged()
                                }
                            }
                        })
                    }
                    R.id.ll_delete -> {

                        // Picks the server delete kind: ATTENTION sends "1" with the row id,
                        // SYSTEM sends "2" with an empty id, and PINGLUN sends "3" with the row
                        // id; BANNER leaves both strings empty.
                        when (noticeAdapter.data[position]?.itemType) {
                            NoticeEntity.ATTENTION -> {
                                id = noticeAdapter.data[position]?.data?.id.toString()
                                type = "1"

                            }
                            NoticeEntity.SYSTEM -> {
                                type = "2"
                            }
                            NoticeEntity.PINGLUN -> {
                                id = noticeAdapter.data[position]?.data?.id.toString()
                                type = "3"


                            }
                            NoticeEntity.BANNER -> {
                            }
                        }
                        charViewModel.delete(type, id).observe(this@MessageNoticeFragment,
                            Observer {
                                if (it != null) {
                                    if (it.code == 0) {
                                        noticeAdapter.data.removeAt(position)
                                        // Closes the slide-out menu that exposed the delete button
                                        // before the list rebinds.
                                        requireView().findViewById<SlideRecyclerView>(R.id.rc_notice).closeMenu()
                                        noticeAdapter.notifyDataSetChanged()
                                    }
                                }
                            })
                    }
                    // Tapping the row body or banner image opens a target by row type; ATTENTION
                    // rows do nothing here.
                    R.id.ll_item, R.id.iv_banner -> {
                        when (noticeAdapter.data[position]?.itemType) {
                            NoticeEntity.ATTENTION -> {
                            }
                            NoticeEntity.SYSTEM -> {
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        SystemNoticeListActivity::class.java
                                    )
                                )
                            }
                            NoticeEntity.PINGLUN -> {
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        PostDetailActivity::class.java
                                    ).putExtra(
                                        "id",
                                        noticeAdapter.data[position]?.data?.posts_id.toString()
                                    )
                                )

                            }
                            NoticeEntity.BANNER -> {
                                // A posts_id of 0 means the banner has no post: it opens its url
                                // in WebViewActivity when the url is non-empty, and otherwise
                                // nothing happens.
                                if (noticeAdapter.data[position]?.data?.posts_id == 0) {
                                    if (!TextUtils.isEmpty(
                                            noticeAdapter.data[position]?.data?.url
                                        )
                                    ) {
                                        startActivity(
                                            Intent(
                                                requireContext(),
                                                WebViewActivity::class.java
                                            ).putExtra(
                                                "url",
                                                noticeAdapter.data[position]?.data?.url
                                            )
                                        )
                                    }
                                } else {
                                    startActivity(
                                        Intent(
                                            requireContext(),
                                            PostDetailActivity::class.java
                                        ).putExtra(
                                            "id",
                                            noticeAdapter.data[position]?.data?.posts_id.toString()
                                        )
                                    )

                                }


                            }
                        }

                    }
                    R.id.bt_cancel -> {
                        // The row is removed right after this call, without waiting for any result
                        // from it.
                        AdsUtils.update(
                            noticeAdapter.data[position]?.data?.id.toString()
                        )
                        noticeAdapter.data.removeAt(position)
                        noticeAdapter.notifyDataSetChanged()
                    }
                }
            }


        })

    }

    /**
     * The layout must contain the rc_notice and refresh views that this fragment looks up by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_message_notice
    }

}
