/*
 * Binds forum search results into a RecyclerView, choosing one of five row layouts from each
 * entity's item type. BaseMultiItemQuickAdapter inflates the layout registered in init for that
 * type, then convert fills the view holder branch by branch. The three post rows share a header:
 * pin or hot badge, avatar, author, time, counters and like icon. They differ only in the body: a
 * three-image grid, text with one image on the right, or text alone. Avatar and like taps are
 * passed to the host as child clicks, while image taps post the cover list to
 * WaveViewModelManager.pictures and then start WavesPicturePreviewActivity with a position extra,
 * so the preview reads its images from that shared state.
 */
package com.lannotor.waves.ui.forum

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.home.ThreePicAdapter
import com.tencent.qcloud.tim.uikit.component.face.FaceManager

/**
 * The data list may be null. Each entity's item type has to match one of the constants registered
 * below.
 */
class ForumSearchAdapter(data: MutableList<ForumPostEntity>?) : BaseMultiItemQuickAdapter<ForumPostEntity, BaseViewHolder>(data) {

    /**
     * convert switches on the same type constants registered here, so adding a row type needs an
     * entry in both places.
     */
    init {
        addItemType(ForumPostEntity.LEFTTEXTRIGHTPIC, R.layout.item_search_item_lefttext_right_pic)
        addItemType(ForumPostEntity.THREE, R.layout.item_search_item_three)
        addItemType(ForumPostEntity.ALLTEXT, R.layout.item_search_item_all_text)
        addItemType(ForumPostEntity.BANNER, R.layout.item_home_hot_banner)
        // ZHONGJIE rows reuse the banner layout but register no click on iv_close, so only BANNER
        // rows report ad closes.
        addItemType(ForumPostEntity.ZHONGJIE, R.layout.item_home_hot_banner)
    }

    /**
     * Runs on every bind, including for recycled holders, so each branch sets every view it
     * touches. If helper is null, no branch matches and nothing is bound.
     */
    override fun convert(helper: BaseViewHolder?, item: ForumPostEntity?) {
        val datas = item?.datas
        when (helper?.itemViewType) {
            ForumPostEntity.THREE -> {
                // Pinned takes priority over hot: a post with istop == 1 and ishot == 1 shows the
                // zhidin badge. The else branch hides the badge, so a recycled row doesn't keep
                // the last post's badge.
                if (datas?.istop == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                } else if (datas?.ishot == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                } else {
                    helper.setVisible(R.id.iv_top_right, false)
                }
                // These are reported to the host's child click listener together with the row
                // position, not handled here.
                helper.addOnClickListener(R.id.c_personal_info)
                helper.addOnClickListener(R.id.iv_dianzan)
                // Only islike == 0 shows the unliked icon. Any other value, and a null datas,
                // shows dianzan_has.
                helper.setImageResource(R.id.iv_dianzan, if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has)
                helper.setText(R.id.tv_name, datas?.nickname)
                helper.setText(R.id.tv, datas?.name)
                Glide.with(mContext)
                        .load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(helper.getView(R.id.iv_view) as ImageView)
                helper.setText(R.id.tv_time, datas?.createtime_text)
                // toString() on a nullable value gives the text "null" when datas is null, rather
                // than an empty view.
                helper.setText(R.id.tv_look, datas?.browse_num.toString())
                helper.setText(R.id.tv_dianzan, datas?.like_num.toString())
                helper.setText(R.id.tv_pinglun, datas?.comment_num.toString())
                // A new grid manager and ThreePicAdapter are built on each bind, so a recycled row
                // never shows the previous post's images.
                val recyclerView = helper.getView<RecyclerView>(R.id.rc_three)
                recyclerView.layoutManager = GridLayoutManager(mContext, 3)
                val adapter = ThreePicAdapter()
                recyclerView.adapter = adapter
                // The grid shows only the first three covers, but the preview receives the whole
                // list. A grid position is therefore also the index in covers.
                adapter.setNewData(datas?.covers?.subList(0, 3))
                adapter.setOnItemClickListener { baseAdapter, v, position ->
                    WaveViewModelManager.pictures.postValue(datas?.covers as ArrayList<String>?)
                    mContext.startActivity(Intent(mContext, WavesPicturePreviewActivity::class.java).putExtra("position", position))
                }
            }
            ForumPostEntity.LEFTTEXTRIGHTPIC -> {
                if (datas?.istop == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                } else if (datas?.ishot == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                } else {
                    helper.setVisible(R.id.iv_top_right, false)
                }
                helper.addOnClickListener(R.id.c_personal_info)
                helper.addOnClickListener(R.id.iv_dianzan)
                helper.setImageResource(R.id.iv_dianzan, if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has)
                helper.setText(R.id.tv_name, datas?.nickname)
                Glide.with(mContext)
                        .load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(helper.getView(R.id.iv_view) as ImageView)
                helper.setText(R.id.tv_time, datas?.createtime_text)
                helper.setText(R.id.tv_look, datas?.browse_num.toString())
                helper.setText(R.id.tv_dianzan, datas?.like_num.toString())
                helper.setText(R.id.tv_pinglun, datas?.comment_num.toString())
                helper.setText(R.id.tv, datas?.name)
                val tvContent = helper.getView(R.id.tv_content) as TextView
                // The content goes through FaceManager instead of setText, so emoji codes in the
                // text are turned into images.
                FaceManager.handlerEmojiText(tvContent,datas?.content,false)
                // Only the first cover is shown here. A tap always opens the preview at index 0 of
                // the full list.
                Glide.with(mContext).load(datas?.covers?.get(0)).into(helper.getView(R.id.iv_right) as ImageView)
                // This is a plain view listener, not a child click, so the host's child click
                // listener never sees this tap.
                helper.getView<ImageView>(R.id.iv_right).setOnClickListener {
                    WaveViewModelManager.pictures.postValue(datas?.covers as ArrayList<String>?)
                    mContext.startActivity(Intent(mContext, WavesPicturePreviewActivity::class.java).putExtra("position", 0))
                }
            }
            ForumPostEntity.ALLTEXT -> {
                if (datas?.istop == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                } else if (datas?.ishot == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                } else {
                    helper.setVisible(R.id.iv_top_right, false)
                }
                helper.addOnClickListener(R.id.c_personal_info)
                helper.addOnClickListener(R.id.iv_dianzan)
                helper.setImageResource(R.id.iv_dianzan, if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has)
                helper.setText(R.id.tv_name, datas?.nickname)
                helper.setText(R.id.tv, datas?.name)
                Glide.with(mContext)
                        .load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(helper.getView(R.id.iv_view) as ImageView)
                helper.setText(R.id.tv_time, datas?.createtime_text)
                helper.setText(R.id.tv_look, datas?.browse_num.toString())
                helper.setText(R.id.tv_dianzan, datas?.like_num.toString())
                helper.setText(R.id.tv_pinglun, datas?.comment_num.toString())
                val tvContent = helper.getView(R.id.tv_content) as TextView
                // Text-only rows never read covers, so a post without images binds here without
                // touching the list.
                FaceManager.handlerEmojiText(tvContent,datas?.content,false)
            }
            ForumPostEntity.BANNER -> {
                // The ad's close control is reported as a child click; a tap elsewhere opens the ad.
                helper.addOnClickListener(R.id.iv_close)
                // The banner image loads without a placeholder, so a recycled holder may briefly
                // show the previous ad's image.
                Glide.with(mContext).load(datas?.image).into(helper.getView(R.id.banner_iv) as ImageView)
            }
            ForumPostEntity.ZHONGJIE -> {
                // Same image binding as BANNER but with no close registration.
                Glide.with(mContext).load(datas?.image).into(helper.getView(R.id.banner_iv) as ImageView)
            }
        }
    }

}
