/*
 * Binds a multi-type feed of forum posts and banners, where each ForumPostEntity's item type picks
 * the layout registered in init. convert() reads every field from the entity's datas object. The
 * text-only, picture-right and three-picture post rows share the same steps: author info, time,
 * text, an optional latest-comment line and a delete control that depends on the stored user id.
 * Picture taps hand the full cover list to WaveViewModelManager.pictures and then open
 * WavesPicturePreviewActivity. Banner and ZHONGJIE rows only load an image.
 */
package com.lannotor.waves.adapter

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.home.ThreePicAdapter
import com.lannotor.waves.utils.SPUtils
import java.util.ArrayList

class HoleCreateAdapter(data: MutableList<ForumPostEntity>?) : BaseMultiItemQuickAdapter<ForumPostEntity, BaseViewHolder>(data) {

    /**
     * BANNER and ZHONGJIE use the same banner layout, so both bind their image into iv_banner and
     * differ only in click handling.
     */
    init {
        addItemType(ForumPostEntity.LEFTTEXTRIGHTPIC, R.layout.item_hole_look_item_lefttext_right_pic)
        addItemType(ForumPostEntity.THREE, R.layout.item_hole_look_item_three)
        addItemType(ForumPostEntity.ALLTEXT, R.layout.item_hole_look_item_all_text)
        addItemType(ForumPostEntity.BANNER, R.layout.item_home_hot_banner)
        addItemType(ForumPostEntity.ZHONGJIE, R.layout.item_home_hot_banner)
    }

    override fun convert(helper: BaseViewHolder?, item: ForumPostEntity?) {
        // The three post layouts hide iv_top_right on every bind, so a recycled holder never keeps
        // it visible; the two banner-layout types skip this step.
        if (helper?.itemViewType!=ForumPostEntity.BANNER &&helper?.itemViewType!=ForumPostEntity.ZHONGJIE) {
            helper?.setVisible(R.id.iv_top_right, false)
        }
        // Every branch reads from datas; if item or datas is null, each setText receives null.
        val datas = item?.datas
        when (helper?.itemViewType) {
            ForumPostEntity.ALLTEXT -> {
                // addOnClickListener registers the view id as a child click, so the screen that
                // owns the adapter tells avatar-area taps from delete taps by id.
                helper?.addOnClickListener(R.id.c_personal_info)
                helper?.addOnClickListener(R.id.ll_delete)
                helper?.setText(R.id.tv_name,datas?.nickname)
                helper?.setText(R.id.tv, datas?.name)
                // default_head is shown while the avatar loads and again if the load fails.
                Glide.with(mContext)
                        .load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(helper?.getView<ImageView>(R.id.iv_avater)!!)
                helper?.setText(R.id.tv_time, datas?.createtime_text)
                helper?.setText(R.id.tv_title, datas?.content)
                // Visibility is set both ways because holders are recycled; without the hide
                // branch, a row reused from a commented post would still show the old comment.
                if (TextUtils.isEmpty(datas?.comment)) {
                    helper?.setVisible(R.id.tv_content_, false)
                } else {
                    helper?.setVisible(R.id.tv_content_, true)
                    helper?.setText(R.id.tv_content_, "有新评论:" + datas?.comment)
                }

                // Deleting is only enabled on the current user's own posts
                val llDelete = helper?.getView<LinearLayout>(R.id.ll_delete)
                // The user id becomes a string before it is compared with the stored one, so
                // user_id 42 matches a stored "42". The clickable flag has to be set after
                // addOnClickListener, because setOnClickListener makes a view clickable again; a
                // view that is not clickable does not turn taps into clicks.
                if (datas?.user_id.toString() == SPUtils.getInstance().getString(WavesConstant.USERID)){
                    llDelete?.isClickable = true
                    helper?.setImageResource(R.id.iv_delete, R.mipmap.hole_one)
                } else {
                    llDelete?.isClickable = false
                    helper?.setImageResource(R.id.iv_delete, R.mipmap.hole_two)
                }
            }
                    // Picture-right layout: the first cover is shown beside the text, and tapping
                    // it opens the preview.
                    ForumPostEntity.LEFTTEXTRIGHTPIC -> {
                        helper?.addOnClickListener(R.id.c_personal_info)
                        helper?.addOnClickListener(R.id.ll_delete)
                        helper?.setText(R.id.tv_name,datas?.nickname)
                        Glide.with(mContext)
                                .load(datas?.avatar)
                                .placeholder(R.mipmap.default_head)
                                .error(R.mipmap.default_head)
                                .into(helper?.getView<ImageView>(R.id.iv_avater)!!)
                        helper?.setText(R.id.tv_time, datas?.createtime_text)
                        helper?.setText(R.id.tv, datas?.name)
                        helper?.setText(R.id.tv_title, datas?.content)
                        // Only covers[0] is loaded here, and this load sets no placeholder or
                        // error image.
                        Glide.with(mContext).load(datas?.covers?.get(0)).into(helper?.getView<ImageView>(R.id.iv_right)!!)
                        // The picture list goes through the shared pictures LiveData, not the
                        // Intent, and only the start index goes as an extra; postValue delivers
                        // the list asynchronously on the main thread.
                        helper?.getView<ImageView>(R.id.iv_right)?.setOnClickListener {
                            WaveViewModelManager.pictures.postValue(datas?.covers as ArrayList<String>?)
                            mContext.startActivity(Intent(mContext, WavesPicturePreviewActivity::class.java)
                                    .putExtra("position", 0))
                        }
                        if (TextUtils.isEmpty(datas?.comment)) {
                            helper?.setVisible(R.id.tv_content_, false)
                        } else {
                            helper?.setVisible(R.id.tv_content_, true)
                            helper?.setText(R.id.tv_content_, "有新评论:" + datas?.comment)
                        }

                        // Deleting is only enabled on the current user's own posts
                        val llDelete = helper?.getView<LinearLayout>(R.id.ll_delete)
                        if (datas?.user_id.toString() == SPUtils.getInstance().getString(WavesConstant.USERID)){
                            llDelete?.isClickable = true
                            helper?.setImageResource(R.id.iv_delete, R.mipmap.hole_one)
                        } else {
                            llDelete?.isClickable = false
                            helper?.setImageResource(R.id.iv_delete, R.mipmap.hole_two)
                        }



                    }
                    // Three-picture layout: a nested three-column grid shows the first three
                    // covers.
                    ForumPostEntity.THREE -> {
                        helper?.addOnClickListener(R.id.c_personal_info)
                        helper?.addOnClickListener(R.id.ll_delete)
                        helper?.setText(R.id.tv_name,datas?.nickname)
                        helper?.setText(R.id.tv, datas?.name)
                        Glide.with(mContext)
                                .load(datas?.avatar)
                                .placeholder(R.mipmap.default_head)
                                .error(R.mipmap.default_head)
                                .into(helper?.getView<ImageView>(R.id.iv_avater)!!)
                        helper?.setText(R.id.tv_time, datas?.createtime_text)
                        helper?.setText(R.id.tv_desc, datas?.content)
                        // Each bind creates a new GridLayoutManager and ThreePicAdapter, which
                        // replace those the recycled holder had before.
                        val rcThree = helper?.getView<RecyclerView>(R.id.rc_three)!!
                        rcThree.layoutManager = GridLayoutManager(mContext,3)
                        val adapter = ThreePicAdapter()
                        rcThree.adapter = adapter
                        // Only covers 0 to 2 are displayed, yet a tap posts the whole list. With
                        // five covers, tapping the third one opens the preview at position 2 with
                        // all five pictures available.
                        adapter.setNewData(datas?.covers?.subList(0, 3))
                        adapter.setOnItemClickListener { _, _, position ->
                            WaveViewModelManager.pictures.postValue(datas?.covers as ArrayList<String>?)
                            mContext.startActivity(Intent(mContext, WavesPicturePreviewActivity::class.java)
                                    .putExtra("position", position))
                        }

                        if (TextUtils.isEmpty(datas?.comment)) {
                            helper?.setVisible(R.id.tv_content_, false)
                        } else {
                            helper?.setVisible(R.id.tv_content_, true)
                            helper?.setText(R.id.tv_content_, "有新评论:" + datas?.comment)
                        }
                        // Deleting is only enabled on the current user's own posts
                        val llDelete = helper?.getView<LinearLayout>(R.id.ll_delete)
                        if (datas?.user_id.toString() == SPUtils.getInstance().getString(WavesConstant.USERID)){
                            llDelete?.isClickable = true
                            helper?.setImageResource(R.id.iv_delete, R.mipmap.hole_one)
                        } else {
                            llDelete?.isClickable = false
                            helper?.setImageResource(R.id.iv_delete, R.mipmap.hole_two)
                        }
                    }
            // Only the BANNER type registers a child click, on li_; the ZHONGJIE branch registers
            // none.
            ForumPostEntity.BANNER -> {
                helper?.addOnClickListener(R.id.li_)
                Glide.with(mContext).load(datas?.image).into(helper?.getView<ImageView>(R.id.iv_banner)!!)
            }
            ForumPostEntity.ZHONGJIE -> {
                Glide.with(mContext).load(datas?.image).into(helper?.getView<ImageView>(R.id.iv_banner)!!)
            }
        }
    }

}
