/*
 * Binds forum feed items into a RecyclerView, choosing one of five layouts by item type, with
 * BANNER and ZHONGJIE sharing one layout. convert reads the item's datas and, for the three post
 * layouts, sets the istop/ishot badge, the islike icon, the avatar, the texts and the counts
 * formatted by getNumber. Taps on c_personal_info, iv_buttom_right and, for banners, tv_delete are
 * registered through addOnClickListener, so they go to the adapter's child-click listener. A tap
 * on a picture posts the covers list to WaveViewModelManager.pictures and then starts
 * WavesPicturePreviewActivity with the tapped position as an extra.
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

class ForumAdapter(data: MutableList<ForumPostEntity>?) : BaseMultiItemQuickAdapter<ForumPostEntity, BaseViewHolder>(data) {

    /**
     * Each item type maps to a layout. BANNER and ZHONGJIE use the same layout and differ only in
     * whether tv_delete is wired for clicks.
     */
    init {
        addItemType(ForumPostEntity.LEFTTEXTRIGHTPIC, R.layout.item_forum_item_lefttext_right_pic1)
        addItemType(ForumPostEntity.THREE, R.layout.item_forum_item_three1)
        addItemType(ForumPostEntity.ALLTEXT, R.layout.item_forum_item_all_text1)
        addItemType(ForumPostEntity.BANNER, R.layout.item_home_hot_banner)
        addItemType(ForumPostEntity.ZHONGJIE, R.layout.item_home_hot_banner)
    }

    /**
     * A null item leaves datas null, so every field binds as null text or a zero count through the
     * safe calls.
     */
    override fun convert(helper: BaseViewHolder?, item: ForumPostEntity?) {
        val datas = item?.datas
        if (helper == null) return
        when (helper.itemViewType) {
            ForumPostEntity.THREE -> {
                // istop wins over ishot. The badge is set or hidden on every bind because a
                // recycled view would otherwise keep the previous post's badge.
                if (datas != null && datas.istop == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                } else if (datas != null && datas.ishot == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                } else {
                    helper.setVisible(R.id.iv_top_right, false)
                }

                helper.addOnClickListener(R.id.c_personal_info)
                helper.addOnClickListener(R.id.iv_buttom_right)
                // Only islike == 0 shows dianzan. Any other value, including a null datas, shows
                // dianzan_has.
                helper.setImageResource(
                    R.id.iv_buttom_right,
                    if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                )
                helper.setText(R.id.tv_right, datas?.nickname)
                helper.setText(R.id.tv, datas?.name)

                Glide.with(mContext).load(datas?.avatar).placeholder(R.mipmap.default_head)
                    .error(R.mipmap.default_head).into(helper.getView<ImageView>(R.id.iv_view))
                helper.setText(R.id.tv_time, datas?.createtime_text)
                // Missing counts fall back to 0 before formatting.
                helper.setText(R.id.tv_look, getNumber(datas?.browse_num ?: 0))
                helper.setText(R.id.tv_dianzan, getNumber(datas?.like_num ?: 0))
                helper.setText(R.id.tv_pinglun, getNumber(datas?.comment_num ?: 0))
                val view = helper.getView<RecyclerView>(R.id.rc_three)
                // A new layout manager and ThreePicAdapter are created on every bind, replacing
                // whatever the recycled view held.
                view.layoutManager = GridLayoutManager(mContext, 3)
                val adapter = ThreePicAdapter()
                view.adapter = adapter
                // Only the first three covers go to the grid. Null covers give a null list.
                val list = datas?.covers?.subList(0, 3)
                adapter.setNewData(list)
                // The preview gets the full covers list rather than the sublist, so the grid
                // position indexes into the full list. For the three shown positions the indices
                // are the same.
                adapter.setOnItemClickListener { _, _, position ->
                    WaveViewModelManager.pictures.postValue(
                        datas?.covers as ArrayList<String>?
                    )
                    mContext.startActivity(
                        Intent(
                            mContext,
                            WavesPicturePreviewActivity::class.java
                        ).putExtra("position", position)
                    )
                }
            }

            ForumPostEntity.LEFTTEXTRIGHTPIC -> {
                if (datas != null && datas.istop == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                } else if (datas != null && datas.ishot == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                } else {
                    helper.setVisible(R.id.iv_top_right, false)
                }

                helper.addOnClickListener(R.id.c_personal_info)
                helper.addOnClickListener(R.id.iv_buttom_right)
                helper.setImageResource(
                    R.id.iv_buttom_right,
                    if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                )
                helper.setText(R.id.tv_right, datas?.nickname)

                Glide.with(mContext).load(datas?.avatar).placeholder(R.mipmap.default_head)
                    .error(R.mipmap.default_head).into(helper.getView<ImageView>(R.id.iv_view))
                helper.setText(R.id.tv_time, datas?.createtime_text)
                helper.setText(R.id.tv_look, getNumber(datas?.browse_num ?: 0))
                helper.setText(R.id.tv_dianzan, getNumber(datas?.like_num ?: 0))
                helper.setText(R.id.tv_pinglun, getNumber(datas?.comment_num ?: 0))
                helper.setText(R.id.tv, datas?.name)
                helper.setText(R.id.tv_buttom_right, datas?.content)

                // Only the first cover is loaded, with no placeholder. Null datas or null covers
                // load null.
                Glide.with(mContext).load(if (datas != null && datas.covers != null) datas.covers[0] else null).into(helper.getView<ImageView>(R.id.iv_right))
                // This listener is set on the view itself rather than through addOnClickListener,
                // so it does not reach the adapter's child-click listener. It always opens the
                // preview at position 0.
                helper.getView<ImageView>(R.id.iv_right).setOnClickListener {
                    WaveViewModelManager.pictures.postValue(
                        datas?.covers as ArrayList<String>?
                    )
                    mContext.startActivity(
                        Intent(
                            mContext,
                            WavesPicturePreviewActivity::class.java
                        ).putExtra("position", 0)
                    )
                }

            }
            ForumPostEntity.ALLTEXT -> {
                if (datas != null && datas.istop == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                } else if (datas != null && datas.ishot == 1) {
                    helper.setVisible(R.id.iv_top_right, true)
                    helper.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                } else {
                    helper.setVisible(R.id.iv_top_right, false)
                }

                helper.addOnClickListener(R.id.c_personal_info)
                helper.addOnClickListener(R.id.iv_buttom_right)
                helper.setImageResource(
                    R.id.iv_buttom_right,
                    if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                )
                helper.setText(R.id.tv_right, datas?.nickname)
                helper.setText(R.id.tv, datas?.name)

                Glide.with(mContext).load(datas?.avatar).placeholder(R.mipmap.default_head)
                    .error(R.mipmap.default_head).into(helper.getView<ImageView>(R.id.iv_view))
                helper.setText(R.id.tv_time, datas?.createtime_text)
                helper.setText(R.id.tv_look, getNumber(datas?.browse_num ?: 0))
                helper.setText(R.id.tv_dianzan, getNumber(datas?.like_num ?: 0))
                helper.setText(R.id.tv_pinglun, getNumber(datas?.comment_num ?: 0))
                // Content containing "[" may hold emoji codes that need rendering
                if (datas != null && datas.content != null && datas.content.contains("[")) {
                    // The !! asserts that the layout contains tv_buttom_right.
                    val textView =
                        helper.getView<TextView>(R.id.tv_buttom_right)!!
                    FaceManager.handlerEmojiText(
                        textView,
                        datas.content,
                        false
                    )
                } else {
                    helper.setText(R.id.tv_buttom_right, datas?.content)
                }
            }
            // Only BANNER registers tv_delete for child clicks. ZHONGJIE binds the same image
            // without it.
            ForumPostEntity.BANNER -> {
                helper.addOnClickListener(R.id.tv_delete)
                Glide.with(mContext).load(datas?.image).into(helper.getView<ImageView>(R.id.banner_iv))
            }
            ForumPostEntity.ZHONGJIE -> {
                Glide.with(mContext).load(datas?.image).into(helper.getView<ImageView>(R.id.banner_iv))
            }
        }
    }

    /**
     * Values below 10000, including negatives, are shown as they are. Larger values use integer
     * division, so 25300 becomes "2万" and 19999 becomes "1万".
     */
    fun getNumber(number: Int): String {
        return if (number < 10000) {
            number.toString()
        } else {
            val i = number / 10000
            i.toString() + "万"
        }
    }
}
