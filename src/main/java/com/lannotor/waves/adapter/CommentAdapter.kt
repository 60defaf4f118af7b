/*
 * Renders a user's comment history as a multi-type list, choosing a row layout from each entry's
 * item type. Every bound row shows the commenter's avatar, name, time and text plus the commented
 * post's title and author, and forwards taps on the post block and detail area to the adapter's
 * child-click listener. Three-picture rows nest a grid of covers whose taps publish the cover list
 * to a shared LiveData and open the picture preview at the tapped index.
 */
package com.lannotor.waves.adapter

import android.content.Intent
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
import com.lannotor.waves.ui.home.ThreePicAdapter
import com.lannotor.waves.ui.mine.MyNewCommentEntity

class CommentAdapter(data: ArrayList<MyNewCommentEntity>) : BaseMultiItemQuickAdapter<MyNewCommentEntity, BaseViewHolder>(data) {

    init {
        // Each type constant maps to the layout inflated for its rows; BANNER and ZHONGJIE share
        // the hot-banner layout.
        addItemType(MyNewCommentEntity.LEFTTEXTRIGHTPIC, R.layout.item_content_item_lefttext_right_pic)
        addItemType(MyNewCommentEntity.THREE, R.layout.item_content_item_three)
        addItemType(MyNewCommentEntity.ALLTEXT, R.layout.item_content_item_all_text)
        addItemType(MyNewCommentEntity.BANNER, R.layout.item_home_hot_banner)
        addItemType(MyNewCommentEntity.ZHONGJIE, R.layout.item_home_hot_banner)
    }

    override fun convert(helper: BaseViewHolder?, item: MyNewCommentEntity?) {
        helper?.apply {
            val data = item?.datas
            // The view type comes from the entry's item type as registered in init, so each branch
            // can rely on that layout's view ids.
            when (getItemViewType()) {
                MyNewCommentEntity.LEFTTEXTRIGHTPIC -> {
                    setText(R.id.create_time, data?.createtime_text)
                    setText(R.id.detail_name, data?.nickname)
                    setText(R.id.detail_content, data?.content)
                    Glide.with(mContext).load(data?.avatar).into(getView<ImageView>(R.id.detail_head))
                    // Uses the first cover as the thumbnail, so this layout expects a non-empty
                    // covers list.
                    Glide.with(mContext).load(data?.posts?.covers?.get(0)).into(getView<ImageView>(R.id.iv_post))
                    addOnClickListener(R.id.ll_post)
                    addOnClickListener(R.id.detail)
                    setText(R.id.tv_post_content, data?.posts?.name)
                    setText(R.id.tv_post_nickname, "@${data?.posts?.nickname}")
                }
                MyNewCommentEntity.THREE -> {
                    setText(R.id.create_time, data?.createtime_text)
                    addOnClickListener(R.id.ll_post)
                    setText(R.id.detail_name, data?.nickname)
                    setText(R.id.detail_content, data?.content)
                    Glide.with(mContext).load(data?.avatar).into(getView<ImageView>(R.id.detail_head))
                    setText(R.id.tv_post_content, data?.posts?.name)
                    setText(R.id.tv_post_nickname, "@${data?.posts?.nickname}")
                    addOnClickListener(R.id.detail)

                    val rcThree = getView<RecyclerView>(R.id.rc_three)
                    // A fresh grid manager and ThreePicAdapter are created on every bind,
                    // replacing whatever a recycled holder held before.
                    rcThree.layoutManager = GridLayoutManager(mContext, 3)
                    val threePicAdapter = ThreePicAdapter()
                    rcThree.adapter = threePicAdapter

                    // Only the first three covers are shown; subList needs at least three entries
                    // to be present.
                    threePicAdapter.setNewData(data?.posts?.covers?.subList(0, 3))
                    threePicAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                        WaveViewModelManager.pictures.postValue(data?.posts?.covers as ArrayList<String>?)
                        mContext.startActivity(Intent(mContext, WavesPicturePreviewActivity::class.java).putExtra("position", position))
                    })
                }
                MyNewCommentEntity.ALLTEXT -> {
                    addOnClickListener(R.id.detail)
                    setText(R.id.create_time, data?.createtime_text)
                    addOnClickListener(R.id.ll_post)
                    setText(R.id.detail_name, data?.nickname)
                    setText(R.id.detail_content, data?.content)
                    Glide.with(mContext).load(data?.avatar).into(getView<ImageView>(R.id.detail_head))
                    setText(R.id.tv_post_content, data?.posts?.name)
                    setText(R.id.tv_post_nickname, "@${data?.posts?.nickname}")


                }
            }
        }
    }
}
