/*
 * Builds the profile tab, which has a header, a banner and three four-column grids. The grids show
 * the user's tasks, a fixed list of shortcut entries and service tools sent by the server.
 * initData attaches layout managers and adapters and fills only the shortcut grid. setListener
 * maps taps to activities. onResume asks the view models for the user profile and the banner list,
 * and fills the header, task grid, service grid and banner when each result arrives. Because those
 * requests run in onResume, the screen is refreshed each time the fragment returns to the
 * foreground.
 */
package com.lannotor.waves.ui.mine

import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.lannotor.waves.R
import com.lannotor.waves.adapter.MineTaskListAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.manager.NoGridLayoutManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.adapter.WavesBannerAdapter
import com.lannotor.waves.ui.message.ChartActivity_
import com.lannotor.waves.ui.message.ChartViewModel
import com.lannotor.waves.ui.mine.follow.FollowAndFunActivity
import com.lannotor.waves.ui.minesub.CurrentVisitActivity
import com.lannotor.waves.ui.minesub.MyCommentActivity
import com.lannotor.waves.ui.minesub.MyPublishActivity
import com.lannotor.waves.ui.personcenter.PersonalViewModel
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.ui.setting.SettingActivity
import com.lannotor.waves.utils.SPUtils
import kotlinx.android.synthetic.main.fragment_mine.*

/*
* 我的
* */
class MineFragment : BaseFragment() {

    // Assigned only in onResume, so reading it before the first resume throws
    // UninitializedPropertyAccessException.
    lateinit var viewModel: PersonalViewModel

    lateinit var charViewModel: ChartViewModel

    val taskAdapter by lazy { MineTaskListAdapter() }


    // The order of these eight entries must match positions 0 to 7 in the commonAdapter click
    // handler. Moving or inserting an entry changes which activity each tile opens.
    var comminDatas: ArrayList<MineCommonBean> = arrayListOf(
            MineCommonBean(R.mipmap.my_publish, "我的发布"),
            MineCommonBean(R.mipmap.pinglun, "我的评论"),
            MineCommonBean(R.mipmap.collect, "我的收藏"),
            MineCommonBean(R.mipmap.visit_time, "最近访问"),
            MineCommonBean(R.mipmap.ver_stu, "学生认证"),
            MineCommonBean(R.mipmap.task_center, "任务中心"),
            MineCommonBean(R.mipmap.active, "最新活动"),
            MineCommonBean(R.mipmap.call, "客服中心")
    )

    val commonAdapter by lazy { MineCommonAdapter() }

    val serviceAdapter by lazy { MineServiceAdapter() }


    override fun getLayoutId() = R.layout.fragment_mine
    override fun initData() {
        super.initData()


        rc_task_list.layoutManager = NoGridLayoutManager(requireContext(), 4)
        rc_task_list.adapter = taskAdapter


        rc_common.layoutManager = GridLayoutManager(requireContext(), 4)
        rc_common.adapter = commonAdapter
        // Only the shortcut grid is filled here, from the fixed list. The task and service grids
        // stay empty until the profile response observed in onResume arrives.
        commonAdapter.setNewData(comminDatas)




        rc_service.layoutManager = GridLayoutManager(requireContext(), 4)
        rc_service.adapter = serviceAdapter

    }

    override fun setListener() {
        super.setListener()
        c1.setOnClickListener {

            startActivity(Intent(requireContext(), SelfPersonalCenterActivity::class.java))
        }
        // Any task tile behaves like a tap on the c1 header and opens SelfPersonalCenterActivity,
        // whichever task was tapped.
        taskAdapter.setOnItemClickListener { adapter, view, position ->
            c1.performClick()

        }

        c_setting.setOnClickListener {
            startActivity(Intent(requireContext(), SettingActivity::class.java))
        }

        iv_setting.setOnClickListener {
            startActivity(Intent(requireContext(), SettingActivity::class.java))
        }
        ll_follow.setOnClickListener {
            // ll_follow and ll_fun open the same activity and differ only in the selectTab extra:
            // 1 here and 2 for ll_fun, the entry next to fans_num.
            startActivity(Intent(requireContext(), FollowAndFunActivity::class.java).putExtra("selectTab", 1))
        }

        ll_fun.setOnClickListener {
            startActivity(Intent(requireContext(), FollowAndFunActivity::class.java).putExtra("selectTab", 2))
        }

        commonAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    //我的发布
                    startActivity(Intent(requireContext(), MyPublishActivity::class.java))
                }
                1 -> {
                    //我的评论
                    startActivity(Intent(requireContext(), MyCommentActivity::class.java))
                }
                // The collection entry reuses MyPublishActivity and passes a "collect" extra of 1
                // instead of opening a separate screen.
                2 -> {
                    //我的收藏
                    startActivity(Intent(requireContext(), MyPublishActivity::class.java).putExtra("collect", 1))
                }
                //最近访问
                3 -> startActivity(Intent(requireContext(), CurrentVisitActivity::class.java))
                //学生认证
                4 -> startActivity(Intent(requireContext(), StudentCertificationActivity::class.java))
                //任务中心
                5 -> startActivity(Intent(requireContext(), TaskCenterActivity::class.java))
                //最新活动
                6 -> startActivity(Intent(requireContext(), NewActiveActivity::class.java))
                //客服中心 IM
                7 -> startActivity(Intent(requireContext(), ChartActivity_::class.java).putExtra("nick_name", "客服中心").putExtra("to_user_id", "1"))
                else -> {
                }
            }
        }


        // The position indexes serviceAdapter.data, which is the service_tool_list most recently
        // set from the profile response, so url and title come from that tool.
        serviceAdapter.setOnItemClickListener { adapter, view, position ->

            startActivity(Intent(requireContext(), WebViewActivity::class.java).putExtra("url", serviceAdapter.data.get(position).url).putExtra("title", serviceAdapter.data.get(position).name))


        }
    }

    override fun onResume() {
        super.onResume()
        // NewInstanceFactory().create builds a new view model on each resume instead of reusing
        // one kept for the fragment, so no state carries over between resumes.
        viewModel = ViewModelProvider.NewInstanceFactory().create(PersonalViewModel::class.java)
        charViewModel = ViewModelProvider.NewInstanceFactory().create(ChartViewModel::class.java)


        // The user id is read from SPUtils under WavesConstant.USERID. The result is observed with
        // this fragment as lifecycle owner.
        var data = viewModel.userInfo(SPUtils.getInstance().getString(WavesConstant.USERID), "1")
        //我的个人信息


        data.observe(this, Observer {

            val userinfo = it.data.userinfo
            // The avatar falls back to default_head while it loads and if loading fails.
            Glide.with(requireContext()).load(userinfo.avatar).error(R.mipmap.default_head).placeholder(R.mipmap.default_head).into(iv_head)
            tv_name.setText(userinfo.nickname)
            tv_content.setText(userinfo.intro)
            // Both counts are converted with toString before they are shown.
            tv_follow.setText(userinfo.concern_num.toString())
            tv_fun.setText(userinfo.fans_num.toString())
            // The service grid and the task grid are both replaced from the same response, so each
            // resume refreshes them together with the header.
            serviceAdapter.setNewData(it.data.service_tool_list)

            //个人中心任务列表

            taskAdapter.setNewData(it.data.userinfo.task_list)

        })



        //广告位
        viewModel.bannerInfo(3).observe(this, Observer {
            // The banner is set up only when a response exists and its code is 0. Any other result
            // leaves the banner as it was.
            if (it != null && it?.code == 0) {
                (banner as com.youth.banner.Banner<*, WavesBannerAdapter>).setAdapter(WavesBannerAdapter(it.data.banner_list))
                // The banner is started only after its adapter has been set.
                banner.start()
                // The listener closes over this response, so position indexes this banner_list.
                // For example, posts_id 12 opens the post, while posts_id 0 with an empty url does
                // nothing.
                banner.setOnBannerListener { data, position ->
                    // A post id opens the post, otherwise a non-empty url opens the web page
                    if (it.data.banner_list.get(position).posts_id != 0) {
                        // The id is built by string concatenation, so the extra is a String:
                        // posts_id 12 becomes "12".
                        startActivity(Intent(requireContext(),PostDetailActivity::class.java).putExtra("id" , "" + it.data.banner_list.get(position).posts_id+""))
                    } else if (!TextUtils.isEmpty(it.data.banner_list.get(position).url)) {
                        startActivity(Intent(requireContext(), WebViewActivity::class.java).putExtra("url", it.data.banner_list.get(position).url))
                    }
                }
            }


        })


    }
}
