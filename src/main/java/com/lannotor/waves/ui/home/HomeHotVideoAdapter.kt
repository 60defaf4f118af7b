/*
 * Binds home feed posts to a RecyclerView in two row layouts, a video card and an image banner,
 * chosen for each item by its type constant. The constructor registers both layouts before any
 * binding. convert then reads the item's datas and fills the matching layout. It also registers
 * child click targets so that taps reach the adapter's child-click callback. Video rows also set
 * up the list-mode player, its cover thumbnail and a play-count label shortened by getNumber.
 */
package com.lannotor.waves.ui.home

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer

class HomeHotVideoAdapter(data: List<HomeHotPostEntity>) :
    BaseMultiItemQuickAdapter<HomeHotPostEntity, BaseViewHolder>(data) {
    /**
     * Each registered type maps one HomeHotPostEntity constant to its row layout, and convert
     * switches on these same constants.
     */
    init {
        addItemType(HomeHotPostEntity.VIDEO, R.layout.item_home_hot_video)
        addItemType(HomeHotPostEntity.BANNER, R.layout.item_home_hot_banner)
    }

    override fun convert(helper: BaseViewHolder?, item: HomeHotPostEntity?) {
        helper?.run {
            val datas = item?.datas
            when (itemViewType) {
                HomeHotPostEntity.VIDEO -> {
                    // Only one badge shows, and an istop of 1 wins over ishot, so a post with both
                    // flags gets the top icon. Otherwise the view is hidden explicitly, because
                    // recycled rows keep the state of their last bind.
                    if (datas != null && datas.istop == 1) {
                        helper.setVisible(R.id.iv_top_right, true)
                        helper.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                    } else if (datas != null && datas.ishot == 1) {
                        helper.setVisible(R.id.iv_top_right, true)
                        helper.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                    } else {
                        helper.setVisible(R.id.iv_top_right, false)
                    }
                    // These are registered on every bind so that the adapter's item-child click
                    // listener receives taps on these views.
                    helper.addOnClickListener(R.id.iv_head)
                    helper.addOnClickListener(R.id.iv_share)
                    helper.addOnClickListener(R.id.iv_play)
                    helper.addOnClickListener(R.id.iv_pinglun)
                    helper.addOnClickListener(R.id.tv_delete)
                    // Only an islike equal to 0 gives the unliked icon; null datas or any other
                    // value shows the liked one.
                    if (datas != null && datas.islike == 0) { //0的时候显示 未点赞的  图标
                        //设置是否点赞了的图标
                        helper.setImageResource(R.id.iv_pinglun, R.mipmap.dianzan)
                    } else {
                        //设置是否点赞了的图标
                        helper.setImageResource(R.id.iv_pinglun, R.mipmap.dianzan_has)
                    }
                    helper.setText(R.id.tv_desc, datas?.name)

                    //加载用户头像
                    Glide.with(mContext).load(datas?.avatar).placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head).into(helper.getView<ImageView>(R.id.iv_head))
                    helper.setText(R.id.tv_name, datas?.nickname)
                    //发布时间
                    helper.setText(R.id.tv_time, datas?.createtime_text)

                    //观看数量
                    helper.setText(R.id.tv_xian_time, "${getNumber(datas?.browse_num ?: 0)}次播放")
                    //点赞数量
                    helper.setText(R.id.tv_dianzan, datas?.like_num.toString())
                    //视频长度
                    helper.setText(R.id.tv_video_time, datas?.video_length)
                    //视频
                    val videoPlayStandard = helper.getView<MyJCVideoPlayerStandard>(R.id.iv_video)
                    videoPlayStandard.setUp(datas?.video, JCVideoPlayer.SCREEN_LAYOUT_LIST, "")
                    // Only the first cover is loaded. With no datas or an empty list, the default
                    // picture is set so that a recycled row doesn't keep another post's cover.
                    if (datas != null && !datas.covers.isNullOrEmpty()) {//加载封面
                        Glide.with(mContext).load(datas.covers[0]).into(videoPlayStandard.thumbImageView)
                    } else {
                        videoPlayStandard.thumbImageView.setImageResource(R.mipmap.default_pic)
                    }
                    videoPlayStandard.startButton.setImageResource(R.mipmap.play_video)

                }
                // Banner rows only load their image and expose the delete view for clicks.
                HomeHotPostEntity.BANNER -> {
                    helper.addOnClickListener(R.id.tv_delete)
                    Glide.with(mContext).load(datas?.image)
                        .into(helper.getView<ImageView>(R.id.banner_iv))
                }
                else -> {}
            }
        }
    }

    /**
     * Counts below 10000 print as they are. Larger ones are divided by 10000 with integer division
     * and get the 万 suffix, so 25000 becomes 2万 and 9999 stays 9999.
     */
    fun getNumber(number: Int): String {
        return if (number < 10000) {
            "$number"
        } else {
            "${number / 10000}万"
        }
    }
}
