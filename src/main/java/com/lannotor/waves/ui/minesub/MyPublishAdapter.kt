/*
 * Binds the user's own forum posts into a multi-type list. The three post types use item_collect
 * layouts, while BANNER and ZHONGJIE share the banner layout. convert first adds a more-options
 * button to every post row, then fills the chosen layout from the entry's datas: a header,
 * counters abbreviated by getNumber and, depending on type, content and pictures. A picture tap
 * posts the covers list to WaveViewModelManager.pictures and starts WavesPicturePreviewActivity
 * with the tapped index. The profile area, the like icon, the more-options button and the banner
 * close button are registered as child clicks for the owning screen to handle.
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
 * 我的发布
 */
class MyPublishAdapter(data: MutableList<ForumPostEntity>?) :
    BaseMultiItemQuickAdapter<ForumPostEntity, BaseViewHolder>(data) {
    /**
     * Uses the same type constants as the visitor list, but the post rows use item_collect
     * layouts. These layouts must contain iv_top_right, because convert sets that view on every
     * post row.
     */
    init {
        addItemType(ForumPostEntity.LEFTTEXTRIGHTPIC, R.layout.item_collect_item_lefttext_right_pic)
        addItemType(ForumPostEntity.THREE, R.layout.item_collect_item_three)
        addItemType(ForumPostEntity.ALLTEXT, R.layout.item_collect_item_all_text)

        addItemType(ForumPostEntity.BANNER, R.layout.item_home_hot_banner)
        addItemType(ForumPostEntity.ZHONGJIE, R.layout.item_home_hot_banner)
    }

    /**
     * Runs on every bind, including recycled views, so every listener and nested adapter is set
     * again from this item's data.
     */
    override fun convert(helper: BaseViewHolder?, item: ForumPostEntity?) {
        // Applies to every type except the two banner types, whose layout gets no more-options
        // icon. helper is still nullable here, so when it is null the condition is true but the
        // safe calls do nothing.
        if (helper?.itemViewType != ForumPostEntity.BANNER && helper?.itemViewType != ForumPostEntity.ZHONGJIE) {
            helper?.setImageResource(R.id.iv_top_right, R.mipmap.gengduo)
            helper?.addOnClickListener(R.id.iv_top_right)
        }

        val datas = item?.datas
        if (null != helper) {
            when (helper.itemViewType) {
                ForumPostEntity.THREE -> {
                    //三张图片布局
                    helper?.addOnClickListener(R.id.c_personal_info)
                    // The like icon is a child-click target alongside the profile area; the owner
                    // decides what a like tap does.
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
                    // Counts go through getNumber, and a null datas or count shows as 0 rather
                    // than "null". For example, 12500 likes reads "1万".
                    helper?.setText(R.id.tv_look, getNumber(datas?.browse_num ?: 0))
                    helper?.setText(R.id.tv_dianzan, getNumber(datas?.like_num ?: 0))
                    helper?.setText(R.id.tv_pinglun, getNumber(datas?.comment_num ?: 0))

                    // A new grid and adapter are built per bind, so a recycled row shows only this
                    // item's pictures.
                    val rc_three = helper.getView<RecyclerView>(R.id.rc_three)
                    rc_three.layoutManager = GridLayoutManager(mContext, 3)
                    val threePicAdapter = ThreePicAdapter()
                    rc_three.adapter = threePicAdapter
                    // Only the first three covers are shown; subList(0, 3) requires covers to hold
                    // at least three entries.
                    threePicAdapter.setNewData(datas?.covers?.subList(0, 3))

                    // The listener captures this bind's datas, so a tap previews the row it was
                    // bound to.
                    threePicAdapter.onItemClickListener = object :
                        BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>?,
                            view: View?,
                            position: Int
                        ) {
                            // The whole covers list goes through the shared LiveData via
                            // postValue, and the tapped grid position rides in the intent; tapping
                            // the third image sends position 2.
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
                    helper?.setText(R.id.tv_look, getNumber(datas?.browse_num ?: 0))
                    helper?.setText(R.id.tv_dianzan, getNumber(datas?.like_num ?: 0))
                    helper?.setText(R.id.tv_pinglun, getNumber(datas?.comment_num ?: 0))
                    helper?.setText(R.id.tv, datas?.name)

                    // Content is set through FaceManager.handlerEmojiText rather than setText.
                    FaceManager.handlerEmojiText(
                        helper.getView<TextView>(R.id.tv_content),
                        datas?.content,
                        false
                    )
                    // The right-hand image shows only the first cover; get(0) needs covers to be
                    // non-empty.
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
                // Text-only rows bind the header, abbreviated counters and content, but no images.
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
                    helper?.setText(R.id.tv_look, getNumber(datas?.browse_num ?: 0))
                    helper?.setText(R.id.tv_dianzan, getNumber(datas?.like_num ?: 0))
                    helper?.setText(R.id.tv_pinglun, getNumber(datas?.comment_num ?: 0))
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

    /**
     * 获取点赞，浏览，评论数量
     */
    fun getNumber(number: Int): String {
        // Below 10000 the count is shown in full, so 9999 gives "9999". From 10000 up it is
        // integer-divided by 10000 and suffixed with 万, dropping the remainder, so 10000 and 19999
        // both give "1万" and 25300 gives "2万". Negative values take the first branch.
        return if (number < 10000) {
            number.toString()
        } else {
            "${number / 10000}万"
        }
    }
}
