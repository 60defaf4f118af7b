/*
 * Binds forum post entries into a multi-type RecyclerView list, choosing each row's layout from
 * the entry's item type. The init block maps five type constants to layouts, and convert fills the
 * chosen layout from the entry's datas object: author name and avatar, time, counters, emoji-aware
 * content and pictures. A picture tap posts the whole covers list to the shared
 * WaveViewModelManager.pictures LiveData and then starts WavesPicturePreviewActivity, passing only
 * the tapped index as an intent extra. The profile area, the like icon and the banner close button
 * are registered as child clicks, so the screen that owns this adapter handles them.
 */
package com.lannotor.waves.ui.minesub

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.home.ThreePicAdapter
import com.tencent.qcloud.tim.uikit.component.face.FaceManager

/**
 *当前访客
 */
class MyCurrentVisitApdapter(data: MutableList<ForumPostEntity>?) :
    BaseMultiItemQuickAdapter<ForumPostEntity, BaseViewHolder>(data) {

    /**
     * Registers a row layout for each item type. BANNER and ZHONGJIE share one banner layout and
     * differ only in how convert binds them.
     */
    init {
        addItemType(ForumPostEntity.LEFTTEXTRIGHTPIC, R.layout.item_forum_item_lefttext_right_pic)
        addItemType(ForumPostEntity.THREE, R.layout.item_forum_item_three)
        addItemType(ForumPostEntity.ALLTEXT, R.layout.item_forum_item_all_text)

        addItemType(ForumPostEntity.BANNER, R.layout.item_home_hot_banner)
        addItemType(ForumPostEntity.ZHONGJIE, R.layout.item_home_hot_banner)
    }

    /**
     * Runs on every bind, including recycled views, so every listener and nested adapter is set
     * again from this item's data. If datas is null, the safe calls leave the string-templated
     * counters showing the text "null".
     */
    override fun convert(helper: BaseViewHolder?, item: ForumPostEntity?) {
        val datas = item?.datas
        if (null != helper) {
            when (helper.itemViewType) {
                ForumPostEntity.THREE -> {
                    //三张图片布局
                    helper?.addOnClickListener(R.id.c_personal_info)
                    // The profile area and like icon are child-click targets; their handler is set
                    // by whoever owns this adapter.
                    helper?.addOnClickListener(R.id.iv_dianzan)
                    // An islike of 0 shows the plain like icon; any other value, or a null datas,
                    // shows the liked icon.
                    helper?.setImageResource(
                        R.id.iv_dianzan,
                        if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                    )
                    helper?.setText(R.id.tv_name, datas?.nickname)
                    helper?.setText(R.id.tv, datas?.name)

                    // The avatar uses default_head both while loading and when the load fails.
                    Glide.with(mContext)
                        .load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(helper.getView<ImageView>(R.id.iv_head))

                    helper?.setText(R.id.tv_time, datas?.createtime_text)
                    // Counts are printed as raw numbers here, so 25300 shows as "25300", unlike
                    // the abbreviated form MyPublishAdapter uses.
                    helper?.setText(R.id.tv_look, "${datas?.browse_num}")
                    helper?.setText(R.id.tv_dianzan, "${datas?.like_num}")
                    helper?.setText(R.id.tv_pinglun, "${datas?.comment_num}")

                    // Content is set through FaceManager.handlerEmojiText rather than setText.
                    FaceManager.handlerEmojiText(
                        helper.getView<TextView>(R.id.tv_content),
                        datas?.content,
                        false
                    )
                    // A fresh three-column grid and ThreePicAdapter are built on every bind, so no
                    // picture state from a recycled row carries over.
                    val rc_three = helper.getView<RecyclerView>(R.id.rc_three)
                    rc_three.layoutManager = GridLayoutManager(mContext, 3)
                    val threePicAdapter = ThreePicAdapter()
                    rc_three.adapter = threePicAdapter
                    // Only the first three covers are shown; subList(0, 3) requires covers to hold
                    // at least three entries.
                    threePicAdapter.setNewData(datas?.covers?.subList(0, 3))

                    // The listener captures this bind's datas, so a tap previews the pictures of
                    // the row it was bound to.
                    threePicAdapter.onItemClickListener = object :
                        BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>?,
                            view: View?,
                            position: Int
                        ) {
                            // The full covers list, not just the three shown, goes to the shared
                            // LiveData via postValue, which delivers on the main thread later. The
                            // tapped grid position goes in the intent; for example, tapping the
                            // second image sends position 1.
                            WaveViewModelManager.pictures.postValue(datas?.covers as java.util.ArrayList<String>?)
                            mContext.startActivity(
                                Intent(
                                    mContext,
                                    WavesPicturePreviewActivity::class.java
                                )
                                    .putExtra("position", position)
                            )
                        }
                    }

                }
                ForumPostEntity.LEFTTEXTRIGHTPIC -> {
                    //单图片右边布局
                    helper?.addOnClickListener(R.id.c_personal_info)
                    helper?.addOnClickListener(R.id.iv_dianzan)
                    helper?.setImageResource(
                        R.id.iv_dianzan,
                        if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                    )
                    helper?.setText(R.id.tv_name, datas?.nickname)

                    Glide.with(mContext)
                        .load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(helper.getView<ImageView>(R.id.iv_head))

                    helper?.setText(R.id.tv_time, datas?.createtime_text)
                    helper?.setText(R.id.tv_look, "${datas?.browse_num}")
                    helper?.setText(R.id.tv_dianzan, "${datas?.like_num}")
                    helper?.setText(R.id.tv_pinglun, "${datas?.comment_num}")
                    helper?.setText(R.id.tv, datas?.name)

                    FaceManager.handlerEmojiText(
                        helper.getView<TextView>(R.id.tv_content),
                        datas?.content,
                        false
                    )
                    // The right-hand image shows only the first cover and has no placeholder;
                    // get(0) needs covers to be non-empty.
                    Glide.with(mContext)
                        .load(datas?.covers?.get(0))
                        .into(helper.getView<ImageView>(R.id.iv_right))

                    // Tapping the single image previews the whole covers list, starting at index
                    // 0.
                    helper.getView<View>(R.id.iv_right)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {

                                WaveViewModelManager.pictures.postValue(datas?.covers as java.util.ArrayList<String>?)
                                mContext.startActivity(
                                    Intent(
                                        mContext,
                                        WavesPicturePreviewActivity::class.java
                                    )
                                        .putExtra("position", 0)
                                )
                            }
                        })
                }
                // Text-only rows bind the same header, counters and content as the picture rows,
                // but no images.
                ForumPostEntity.ALLTEXT -> {
                    //纯文本布局
                    helper?.addOnClickListener(R.id.c_personal_info)
                    helper?.addOnClickListener(R.id.iv_dianzan)
                    helper?.setImageResource(
                        R.id.iv_dianzan,
                        if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                    )
                    helper?.setText(R.id.tv_name, datas?.nickname)
                    helper?.setText(R.id.tv, datas?.name)

                    Glide.with(mContext)
                        .load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(helper.getView<ImageView>(R.id.iv_head))

                    helper?.setText(R.id.tv_time, datas?.createtime_text)
                    helper?.setText(R.id.tv_look, "${datas?.browse_num}")
                    helper?.setText(R.id.tv_dianzan, "${datas?.like_num}")
                    helper?.setText(R.id.tv_pinglun, "${datas?.comment_num}")
                    FaceManager.handlerEmojiText(
                        helper.getView<TextView>(R.id.tv_content),
                        datas?.content,
                        false
                    )
                }
                ForumPostEntity.BANNER -> {
                    // Only BANNER rows register the close button as a child click.
                    helper.addOnClickListener(R.id.iv_close)
                    Glide.with(mContext)
                        .load(datas?.image)
                        .into(helper.getView<ImageView>(R.id.banner_iv))
                }

                // ZHONGJIE uses the same layout as BANNER but registers no click.
                ForumPostEntity.ZHONGJIE -> {
                    Glide.with(mContext)
                        .load(datas?.image)
                        .into(helper.getView<ImageView>(R.id.banner_iv))
                }
            }

        }

    }
}
