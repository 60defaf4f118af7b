/*
 * Shows another user's profile: on each resume it loads that user's info through PersonalViewModel
 * and fills the header, the follow button, the task grid and, on the first successful load, the
 * two pager pages for posts and comments. init must run first, because it attaches the adapters,
 * adds the tabs, reads the user id from the intent and creates the view model that onResume and
 * every listener use. Paging is driven only by tab selection. Tapping the follow label calls
 * concern or unconcern depending on concern_status, then restetState reloads just the follow
 * state.
 */
package com.lannotor.waves.ui.personcenter

import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.androidkun.xtablayout.XTabLayout
import com.bumptech.glide.Glide
import com.lannotor.waves.R
import com.lannotor.waves.adapter.MineTaskListAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.manager.NoGridLayoutManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.message.ChartActivity_
import com.lannotor.waves.utils.SPUtils
import kotlinx.android.synthetic.main.activity_other_personal_center.*

/**
 * 其他人的个人中心
 */
class OtherPersonalCenterActivity : BaseActivity() {

    // Tab order must match the fragment order built in onResume, because onTabSelected uses the
    // tab position as the pager index: tab 0 shows the posts page and tab 1 the comments page.
    val tabTitle = arrayListOf(
        R.string.tab_person_center_tie,
        R.string.tab_person_center_ping
    )
    lateinit var viewModel: PersonalViewModel
    var otherVpPagerAdapter: OtherVpPagerAdapter? = null
    // Both visibility flags are passed into the fragment constructors, but the fragments are built
    // only once, so only the values from the first successful load reach them.
    var comment_show = 0//个人页面评论是否公开
    var post_show = 0//个人页面帖子是否公开
    // Statuses 0 and 2 show a blue button and make a tap follow. Statuses 1 and 3 show a grey
    // button and make a tap unfollow. Any other value gets an empty label and a grey button.
    var concern_status = 0 //关注状态，0为未关注，1为已关注，2为被关注，3为互相关注
    var userId = ""   //关注的用户ID
    var nick_name = ""

    override fun setContentView(): Int {
        return R.layout.activity_other_personal_center
    }

    // The adapter is created lazily, on its first use in init, where it is attached to the task
    // list.
    val taskAdapter: MineTaskListAdapter by lazy { MineTaskListAdapter() }

    override fun init() {
        rc_task_list.layoutManager = NoGridLayoutManager(this, 5)
        rc_task_list.adapter = taskAdapter
        otherVpPagerAdapter = OtherVpPagerAdapter(this)
        vp.adapter = otherVpPagerAdapter
        tabTitle.forEach {
            tablayout.addTab(tablayout.newTab().setText(it))
        }
        // A limit of 2 with two pages keeps both fragments alive. Disabling user input blocks
        // swiping, so pages change only through the tab listener.
        vp.offscreenPageLimit = 2
        vp.isUserInputEnabled = false
        // The "id" extra is read whether it was put as a String or an Int. A missing one becomes
        // the text "null", never an empty string, because toString() is called on a nullable value.
        userId = intent.extras?.get("id").toString()
        // Calling the factory directly makes a plain new instance that is not kept in the
        // activity's ViewModelStore, so the view model does not survive a configuration change.
        viewModel = ViewModelProvider.NewInstanceFactory().create(PersonalViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // A new observer is registered on every resume, with this activity as owner. A null
        // response or a non-zero code leaves the views as they were.
        viewModel.userInfo(userId).observe(this@OtherPersonalCenterActivity, Observer { it ->
            if (null != it && it.code == 0) {
                it.data.userinfo.apply {
                    // The avatar URL is kept for the preview opened by tapping iv_head.
                    this@OtherPersonalCenterActivity.avatar = this.avatar
                    Glide.with(this@OtherPersonalCenterActivity)
                        .load(this.avatar)
                        .into(iv_head)
                    Glide.with(this@OtherPersonalCenterActivity)
                        .load(this.background)
                        .into(iv_bg)
                    et_name.text = this.nickname
                    this@OtherPersonalCenterActivity.nick_name = this.nickname
                    // A null intro falls back to the default placeholder text.
                    tv_content.text = this.intro ?: "这个人很懒，什么也没留下"
                    tv_attention.text = this.concern_num.toString()
                    tv_funs.text = this.fans_num.toString()
                    this@OtherPersonalCenterActivity.comment_show = it.data.userinfo.comment_show
                    this@OtherPersonalCenterActivity.concern_status = it.data.userinfo.concern_status

                    // Labels: 0 "follow", 1 "following", 2 "follow back", 3 "mutual". The same
                    // mapping is repeated in restetState, so a change to one must be made in both.
                    tv_attention_state.text =
                        if (concern_status == 0) {
                            "关注"
                        } else if (concern_status == 1) {
                            "已关注"
                        } else if (concern_status == 2) {
                            "回关"
                        } else if (concern_status == 3) {
                            "互相关注"
                        } else {
                            ""
                        }
                    // Blue marks the states in which a tap will follow, grey those in which it
                    // will unfollow.
                    bt_has_attention.setCardBackgroundColor(
                        if (concern_status == 0) {
                            resources.getColor(R.color.c_3BB0FF)
                        } else if (concern_status == 1) {
                            resources.getColor(R.color.c_cccccc)
                        } else if (concern_status == 2) {
                            resources.getColor(R.color.c_3BB0FF)
                        } else {
                            resources.getColor(R.color.c_cccccc)
                        }
                    )
                    this@OtherPersonalCenterActivity.post_show = it.data.userinfo.post_show
                    // Both pages are built on the first load only: the pager keeps the fragments it
                    // has attached, so new instances on a later resume would never be shown.
                    if (otherVpPagerAdapter!!.mFragments.isEmpty()) otherVpPagerAdapter!!.mFragments =
                        arrayListOf<BaseFragment>(
                            OtherPersonTieFragment(
                                this@OtherPersonalCenterActivity.post_show,
                                this@OtherPersonalCenterActivity.userId
                            ),
                            OtherPersonalLunFragment(
                                this@OtherPersonalCenterActivity.comment_show,
                                this@OtherPersonalCenterActivity.userId
                            )
                        )
                    // The task list replaces the adapter's data on every successful load, unlike
                    // the fragments, which are built once.
                    taskAdapter.setNewData(it.data.userinfo.task_list) //任务列表
                }
            }
        })
    }

    var avatar: String = ""

    override fun setListener() {
        super.setListener()
        tablayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // A null tab falls back to page 0. getOrNull guards the case where the fragments
                // are not built yet because the first load has not succeeded.
                vp.currentItem = tab?.position ?: 0
                //切换的时候刷新adapter数据
                otherVpPagerAdapter?.mFragments?.getOrNull(vp.currentItem)
                    ?.search("")
            }
        })
        iv_head.setOnClickListener {//图片预览
            // The preview reads its images from the shared pictures LiveData, so the list is
            // posted before the activity starts. Position 0 selects the only image. Before the
            // first load the URL is still empty.
            WaveViewModelManager.pictures.postValue(arrayListOf(avatar))
            startActivity(
                Intent(
                    this@OtherPersonalCenterActivity,
                    WavesPicturePreviewActivity::class.java
                )
                    .putExtra(
                        "position",
                        0
                    )
            )
        }
        fl_back.setOnClickListener {//返回键
            finish()
        }

        bt_chart.setOnClickListener {//私聊
            // Opening a chat with one's own profile is ignored. The id is compared as text with
            // the id stored in SPUtils.
            if (userId == SPUtils.getInstance().getString(WavesConstant.USERID).toString()) {
                return@setOnClickListener
            }
            startActivity(
                Intent(
                    this@OtherPersonalCenterActivity,
                    ChartActivity_::class.java
                ).putExtra(
                    "nick_name",
                    nick_name
                ).putExtra(
                    "to_user_id",
                    userId
                )
            )
        }
        tv_attention_state.setOnClickListener {
            //0, 2无关注 1,3已关注 0 2 走关注接口 1 3 走取关接口
            if (concern_status == 0 || concern_status == 2) {
                // Only a non-null response with code 0 refreshes the state. On failure the label
                // and colour stay as they were, so the next tap repeats the same request.
                viewModel.concern(
                    userId
                ).observe(
                    this
                ) {
                    it?.let {
                        if (it.code == 0) {
                           restetState()
                        }
                    }
                }
            } else {
                // Reached for statuses 1 and 3, and also for any unexpected value, so an unknown
                // status is treated as already followed.
                viewModel.unconcern(
                    userId
                ).observe(
                    this
                ) {
                    it?.let {
                        if (it.code == 0) {
                            restetState()
                        }
                    }
                }
            }
        }
    }

    /**
     * 重置关注状态
     */
    private fun restetState() {
        // The whole user info is fetched again, but only concern_status, the label and the button
        // colour are updated. Follower and follow counts are not refreshed until the next resume.
        // Each call adds another observer.
        viewModel.userInfo(userId).observe(this@OtherPersonalCenterActivity, Observer { it ->
            if (null != it && it.code == 0) {
                it.data.userinfo.apply { //关注的人的信息
                    this@OtherPersonalCenterActivity.concern_status = this.concern_status
                    tv_attention_state.text =
                        if (concern_status == 0) {
                            "关注"
                        } else if (concern_status == 1) {
                            "已关注"
                        } else if (concern_status == 2) {
                            "回关"
                        } else if (concern_status == 3) {
                            "互相关注"
                        } else {
                            ""
                        }
                    bt_has_attention.setCardBackgroundColor(
                        if (concern_status == 0) {
                            resources.getColor(R.color.c_3BB0FF)
                        } else if (concern_status == 1) {
                            resources.getColor(R.color.c_cccccc)
                        } else if (concern_status == 2) {
                            resources.getColor(R.color.c_3BB0FF)
                        } else {
                            resources.getColor(R.color.c_cccccc)
                        }
                    )
                }
            }
        })
    }
}
