/*
 * Fills a RecyclerView list of forum posts, giving each entry one of five row layouts according to
 * its item type. The init block maps each type to a layout, and convert then fills that layout
 * from the entry's datas object. Text-only and picture rows share the same header, badge and
 * counter steps. Picture rows add image loading. Tapping a picture hands the cover list to
 * WaveViewModelManager.pictures and opens WavesPicturePreviewActivity at the tapped index.
 */
package com.lannotor.waves.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView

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

/**
 * The item type reported by each entry in the list picks which layout registered in init is
 * inflated for its row.
 */
class HoleBoilingAdapter(data: MutableList<ForumPostEntity>?) : BaseMultiItemQuickAdapter<ForumPostEntity, BaseViewHolder>(data) {
    init {
        // A type must be registered here before convert can bind it. BANNER and ZHONGJIE map to
        // the same layout, so only the code in convert tells them apart.
        addItemType(ForumPostEntity.LEFTTEXTRIGHTPIC, R.layout.item_hole_item_lefttext_right_pic)
        addItemType(ForumPostEntity.THREE, R.layout.item_hole_item_three)
        addItemType(ForumPostEntity.ALLTEXT, R.layout.item_hole_item_all_text)
        addItemType(ForumPostEntity.BANNER, R.layout.item_home_hot_banner)
        addItemType(ForumPostEntity.ZHONGJIE, R.layout.item_home_hot_banner)
    }

    /**
     * Every branch reads from item.datas, captured once here. Safe calls turn a null helper or
     * datas into skipped calls or null values rather than an early return.
     */
    override fun convert(helper: BaseViewHolder?, item: ForumPostEntity?) {

        val datas = item?.datas
        when (helper?.itemViewType) {

            ForumPostEntity.THREE -> {

                // Hot wins over top: if ishot and istop are both 1, the remen badge shows. The
                // else branch hides the badge on purpose, because a recycled row view keeps the
                // badge state the previous post left on it.
                if (datas?.ishot == 1){
                    helper?.setVisible(R.id.iv_top_right,true)
                    helper?.setImageResource(R.id.iv_top_right,R.mipmap.remen)
                }else if (datas?.istop == 1){
                    helper?.setVisible(R.id.iv_top_right,true)
                    helper?.setImageResource(R.id.iv_top_right,R.mipmap.zhidin)
                }else{
                    helper?.setVisible(R.id.iv_top_right,false)
                }

                // These calls only register the child views. The taps reach the item-child click
                // listener attached to this adapter elsewhere, along with the row position.
                helper?.addOnClickListener(R.id.c_personal_info)
                helper?.addOnClickListener(R.id.iv_logo)
                // Any islike value other than 0 shows the liked icon. That includes a null datas,
                // because null == 0 is false.
                helper?.setImageResource(R.id.iv_logo,if (datas?.islike ==0) R.mipmap.dianzan else R.mipmap.dianzan_has)
                helper?.setText(R.id.tv_pingpai,datas?.nickname)
                helper?.setText(R.id.tv,datas?.name)
                Glide.with(mContext).load(datas?.avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(helper?.getView<View>(R.id.iv_head) as ImageView)
                helper?.setText(R.id.tv_send_time,datas?.createtime_text)
                helper?.setText(R.id.tv_look,datas?.browse_num.toString())
                helper?.setText(R.id.tv_dianzan,datas?.like_num.toString())
                helper?.setText(R.id.tv_pinglun,datas?.comment_num.toString())
                // The nested grid gets a new three-column layout manager and ThreePicAdapter on
                // every bind, so a recycled row brings no thumbnails or click handler from its old
                // post.
                val rv_three = helper?.getView<RecyclerView>(R.id.rc_three)
                rv_three?.layoutManager = GridLayoutManager(mContext,3)
                val threePicAdapter = ThreePicAdapter()
                rv_three?.adapter = threePicAdapter
                val covers = datas?.covers
                // Only the first three covers are shown. subList(0, 3) expects at least three
                // entries, and a null covers list gives the inner adapter null data.
                threePicAdapter.setNewData(if (covers != null) covers?.subList(0, 3) else null)
                threePicAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                        // The whole covers list goes to the shared pictures holder, and the intent
                        // carries only the tapped index. For example, tapping the second thumbnail
                        // opens the preview at position 1 of that same list.
                        WaveViewModelManager.pictures.postValue(datas?.covers as ArrayList<String>?)
                        mContext.startActivity(Intent(mContext,WavesPicturePreviewActivity::class.java).putExtra("position",position))
                    }

                })
            }

            ForumPostEntity.LEFTTEXTRIGHTPIC -> {
                if (datas?.ishot == 1){
                    helper?.setVisible(R.id.iv_top_right,true)
                    helper?.setImageResource(R.id.iv_top_right,R.mipmap.remen)
                }else if (datas?.istop == 1){
                    helper?.setVisible(R.id.iv_top_right,true)
                    helper?.setImageResource(R.id.iv_top_right,R.mipmap.zhidin)
                }else{
                    helper?.setVisible(R.id.iv_top_right,false)
                }
                helper?.addOnClickListener(R.id.c_personal_info)
                helper?.addOnClickListener(R.id.iv_logo)
                helper?.setImageResource(R.id.iv_logo,if (datas?.islike ==0) R.mipmap.dianzan else R.mipmap.dianzan_has)
                helper?.setText(R.id.tv_pingpai,datas?.nickname)
                Glide.with(mContext).load(datas?.avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(helper?.getView<View>(R.id.iv_head) as ImageView)
                helper?.setText(R.id.tv_send_time,datas?.createtime_text)
                helper?.setText(R.id.tv_look,datas?.browse_num.toString())
                helper?.setText(R.id.tv_dianzan,datas?.like_num.toString())
                helper?.setText(R.id.tv_pinglun,datas?.comment_num.toString())
                helper?.setText(R.id.tv,datas?.name)
                // Only the first cover is shown, which is why the preview below always opens at
                // position 0. No placeholder is set, unlike the avatar.
                Glide.with(mContext).load(if (datas?.covers != null) datas?.covers?.get(0) else null).into(helper?.getView<View>(R.id.iv_right) as ImageView)
                // This listener is set directly on the view rather than through
                // addOnClickListener, so the tap bypasses the adapter's child click listener and
                // opens the preview straight away.
                helper?.getView<ImageView>(R.id.iv_right)?.setOnClickListener( object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        WaveViewModelManager.pictures.postValue(datas?.covers as ArrayList<String>?)
                        mContext.startActivity(Intent(mContext,WavesPicturePreviewActivity::class.java).putExtra("position",0))

                    }

                })
            }
        // This branch has the same badge, header and counters as the picture rows, with no images
        // beyond the avatar.
        ForumPostEntity.ALLTEXT -> {
            if (datas?.ishot == 1){
                helper?.setVisible(R.id.iv_top_right,true)
                helper?.setImageResource(R.id.iv_top_right,R.mipmap.remen)
            }else if (datas?.istop == 1){
                helper?.setVisible(R.id.iv_top_right,true)
                helper?.setImageResource(R.id.iv_top_right,R.mipmap.zhidin)
            }else{
                helper?.setVisible(R.id.iv_top_right,false)
            }

                helper?.addOnClickListener(R.id.c_personal_info)
                helper?.addOnClickListener(R.id.iv_logo)
                helper?.setImageResource(R.id.iv_logo,if (datas?.islike ==0) R.mipmap.dianzan else R.mipmap.dianzan_has)
                helper?.setText(R.id.tv_pingpai,datas?.nickname)
                helper?.setText(R.id.tv,datas?.name)
                Glide.with(mContext).load(datas?.avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(helper?.getView<View>(R.id.iv_head) as ImageView)
                helper?.setText(R.id.tv_send_time,datas?.createtime_text)
                helper?.setText(R.id.tv_look,datas?.browse_num.toString())
                helper?.setText(R.id.tv_dianzan,datas?.like_num.toString())
                helper?.setText(R.id.tv_pinglun,datas?.comment_num.toString())
            }

            ForumPostEntity.BANNER->{
                // Only BANNER registers iv_open for child clicks. ZHONGJIE uses the same layout
                // but does not register it.
                helper?.addOnClickListener(R.id.iv_open)
                Glide.with(mContext).load(datas?.image).into(helper?.getView<View>(R.id.iv) as ImageView)
            }
            ForumPostEntity.ZHONGJIE->{
                Glide.with(mContext).load(datas?.image).into(helper?.getView<View>(R.id.iv) as ImageView)
            }
            else -> {}
        }

    }

}
