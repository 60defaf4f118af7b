/*
 * Binds a home feed of posts into a multi-layout RecyclerView list. Each HomeHotPostEntity carries
 * a type, and the init block ties that type to a layout. convert switches on the same type to fill
 * the layout from the entity's datas: a corner badge, a like icon, text, an avatar and images
 * through Glide, and counts shortened by getNumber. The three-picture type nests a grid with its
 * own adapter; a click there publishes the covers to WaveViewModelManager.pictures and then opens
 * the preview screen. Child-view clicks are only registered here, and BaseQuickAdapter hands them
 * to whatever item child click listener is set on this adapter.
 */
package com.lannotor.waves.ui.home

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.manager.WaveViewModelManager

class HomeHotPostAdapter(data: MutableList<HomeHotPostEntity>) :
    BaseMultiItemQuickAdapter<HomeHotPostEntity, BaseViewHolder>(data) {
    /**
     * One retriever is shared by every row, and each VIDEO bind points it at that row's video
     * address, replacing whatever the previous bind set.
     */
    val media = MediaMetadataRetriever()
    /**
     * Runs for each row as it is bound or rebound, and recycled views are included, so every
     * branch must set or hide each view it touches or an earlier row's content stays visible.
     * datas is null only when item is, and then most fields fall back to null text or default
     * images.
     */
    override fun convert(helper: BaseViewHolder?, item: HomeHotPostEntity?) {
        val datas = item?.datas
        helper?.let {
            // These child clicks are registered for every row type, the banner included, before
            // the type is even checked.
            it.addOnClickListener(R.id.c_personal_info)
            it.addOnClickListener(R.id.iv_dianzan)
            it.addOnClickListener(R.id.iv_share, R.id.iv_unlike)
            // itemViewType is the value the entity's getItemType returned, which the init block
            // has already tied to a layout; any other value falls to the empty else branch and
            // binds nothing.
            when (it.itemViewType) {
                HomeHotPostEntity.SINGLEWIDTH -> {
                    // istop is tested before ishot, so a row with both set to 1 gets zhidin; with
                    // neither, the badge is hidden, which also clears a badge left on a recycled
                    // view.
                    if (datas?.istop == 1) {
                        it.setVisible(R.id.iv_top_right, true)
                        it.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                    } else if (datas?.ishot == 1) {
                        it.setVisible(R.id.iv_top_right, true)
                        it.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                    } else {
                        it.setVisible(R.id.iv_top_right, false)
                    }
                    it.addOnClickListener(R.id.ll_liuyan)
                    // Only an islike of exactly 0 shows dianzan; a 1, any other number or a null
                    // datas all show dianzan_has.
                    it.setImageResource(
                        R.id.iv_dianzan,
                        if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                    )
                    it.setText(R.id.tv_desc, datas?.name)
                    // Only the first entry of covers is shown in this layout.
                    Glide.with(mContext).load(datas?.covers?.get(0)).into(it.getView(R.id.iv_data) as ImageView)
                    Glide.with(mContext).load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(it.getView(R.id.c_personal_info) as ImageView)
                    it.setText(R.id.tv_name, datas?.nickname)
                    it.setText(R.id.tv_time, datas?.createtime_text)
                    // A null count becomes 0; for example, a browse_num of 23456 is shown as 浏览2万次
                    // and 980 as 浏览980次.
                    it.setText(R.id.tv_liuyan, "浏览" +getNumber(datas?.browse_num?:0)+"次")
                    it.setText(R.id.tv_dianzan, getNumber(datas?.like_num?:0))
                    it.setText(R.id.tv_pinglun,getNumber(datas?.comment_num?:0))
                    it.addOnClickListener(R.id.iv_data)
                }
                HomeHotPostEntity.SINGLEHEIGHT -> {
                    if (datas?.istop == 1) {
                        it.setVisible(R.id.iv_top_right, true)
                        it.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                    } else if (datas?.ishot == 1) {
                        it.setVisible(R.id.iv_top_right, true)
                        it.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                    } else {
                        it.setVisible(R.id.iv_top_right, false)
                    }
                    it.addOnClickListener(R.id.ll_liuyan)
                    it.setImageResource(
                        R.id.iv_dianzan,
                        if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                    )
                    it.setText(R.id.tv_desc, datas?.name)
                    Glide.with(mContext).load(datas?.covers?.get(0)).into(it.getView(R.id.iv_data) as ImageView)
                    Glide.with(mContext).load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(it.getView(R.id.c_personal_info) as ImageView)
                    it.setText(R.id.tv_name, datas?.nickname)
                    it.setText(R.id.tv_time, datas?.createtime_text)
                    it.setText(R.id.tv_liuyan, "浏览" + getNumber(datas?.browse_num?:0) + "次")
                    it.setText(R.id.tv_dianzan, getNumber(datas?.like_num?:0))
                    it.setText(R.id.tv_pinglun, getNumber(datas?.comment_num?:0))
                    it.addOnClickListener(R.id.iv_data)
                }
                HomeHotPostEntity.THREE -> {
                    if (datas?.istop == 1) {
                        it.setVisible(R.id.iv_top_right, true)
                        it.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                    } else if (datas?.ishot == 1) {
                        it.setVisible(R.id.iv_top_right, true)
                        it.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                    } else {
                        it.setVisible(R.id.iv_top_right, false)
                    }
                    it.addOnClickListener(R.id.ll_liuyan)
                    it.setImageResource(
                        R.id.iv_dianzan,
                        if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                    )

                    // The grid is set up again on every bind with a fresh ThreePicAdapter, so the
                    // click listener below captures this row's datas and not that of a row the
                    // view held before.
                    val rc_three = it.getView<RecyclerView>(R.id.rc_three)
                    // Turning off nested scrolling keeps the inner grid from taking scroll
                    // gestures, so the outer list scrolls as one.
                    rc_three.isNestedScrollingEnabled = false
                    rc_three.layoutManager = GridLayoutManager(mContext, 3)
                    val adapter = ThreePicAdapter()
                    rc_three.adapter = adapter
                    // At most three covers are shown: with five covers, subList(0, 3) passes the
                    // first three as a view backed by covers.
                    if (datas?.covers!!.size > 3) {
                        adapter.setNewData(datas?.covers!!.subList(0, 3))
                    } else {
                        adapter.setNewData(datas?.covers)
                    }
                    // position indexes the grid, and because the grid holds the first covers in
                    // order, it points to the same picture in the full covers list posted here for
                    // the preview screen to read.
                    adapter.setOnItemClickListener { adapter, view, position ->
                        WaveViewModelManager.pictures.postValue(datas?.covers as java.util.ArrayList<String>?)
                        mContext.startActivity(
                            Intent(
                                mContext,
                                WavesPicturePreviewActivity::class.java
                            ).putExtra("position", position)
                        )
                    }
                    it.setText(R.id.tv, datas?.name)
                    Glide.with(mContext).load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(it.getView(R.id.c_personal_info) as ImageView)
                    it.setText(R.id.tv_name, datas?.nickname)
                    it.setText(R.id.tv_time, datas?.createtime_text)
                    it.setText(R.id.tv_liuyan, "浏览" +getNumber(datas!!.browse_num) + "次")
                    it.setText(R.id.tv_dianzan, getNumber(datas!!.like_num))
                    it.setText(R.id.tv_pinglun,getNumber(datas!!.comment_num))
                }
                HomeHotPostEntity.VIDEO -> {
                    if (datas?.istop == 1) {
                        it.setVisible(R.id.iv_top_right, true)
                        it.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                    } else if (datas?.ishot == 1) {
                        it.setVisible(R.id.iv_top_right, true)
                        it.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                    } else {
                        it.setVisible(R.id.iv_top_right, false)
                    }
                    it.addOnClickListener(R.id.ll_liuyan)
                    it.setImageResource(
                        R.id.iv_dianzan,
                        if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                    )
                    it.setText(R.id.tv_desc, datas?.name)
                    // A video address that cannot be read (any http one, or none) throws here.
                    try {
                        // Any exception is caught and dropped, so the rest of the row, including
                        // the avatar, the counts and video_length, still binds.
                        media.setDataSource(mContext, Uri.parse(datas?.video))
                    } catch (e: Exception) {
                    }
                    Glide.with(mContext).load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(it.getView(R.id.c_personal_info) as ImageView)
                    it.setText(R.id.tv_name, datas?.nickname)
                    it.setText(R.id.tv_time, datas?.createtime_text)
                    it.setText(R.id.tv_liuyan, "浏览" +getNumber(datas?.browse_num?:0) + "次")
                    it.setText(R.id.tv_dianzan, getNumber(datas?.like_num?:0))
                    it.setText(R.id.tv_pinglun,getNumber(datas?.comment_num?:0))
                    // video_length is shown exactly as received, with no formatting.
                    it.setText(R.id.tv_video_time, datas?.video_length)
                }
                HomeHotPostEntity.ALLTEXT -> {
                    if (datas?.istop == 1) {
                        it.setVisible(R.id.iv_top_right, true)
                        it.setImageResource(R.id.iv_top_right, R.mipmap.zhidin)
                    } else if (datas?.ishot == 1) {
                        it.setVisible(R.id.iv_top_right, true)
                        it.setImageResource(R.id.iv_top_right, R.mipmap.remen)
                    } else {
                        it.setVisible(R.id.iv_top_right, false)
                    }
                    it.setImageResource(
                        R.id.iv_dianzan,
                        if (datas?.islike == 0) R.mipmap.dianzan else R.mipmap.dianzan_has
                    )
                    it.setText(R.id.tv_desc, datas?.name)
                    Glide.with(mContext).load(datas?.avatar)
                        .placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head)
                        .into(it.getView(R.id.c_personal_info) as ImageView)
                    it.setText(R.id.tv_name, datas?.nickname)
                    it.setText(R.id.tv_time, datas?.createtime_text)
                    it.setText(R.id.tv_liuyan, "浏览" +getNumber(datas?.browse_num?:0) + "次")
                    it.setText(R.id.tv_dianzan, getNumber(datas?.like_num?:0))
                    it.setText(R.id.tv_pinglun,getNumber(datas?.comment_num?:0))
                    // This layout registers ll_liuyan only here, after binding, and registers no
                    // iv_data click at all.
                    it.addOnClickListener(R.id.ll_liuyan)
                }
                HomeHotPostEntity.BANNER -> {
                    // A banner row binds only its image and the bn_home_hot click, besides the
                    // common clicks added above; the badge, the like icon and the counts are left
                    // untouched.
                    it.addOnClickListener(R.id.bn_home_hot)
                    Glide.with(mContext).load(datas?.image).into(it.getView(R.id.iv_data) as ImageView)
                }
                else -> {}
            }
        }
    }


    /**
     * Counts under 10000 are returned as plain digits. Larger ones are divided by 10000 with
     * integer division and given the suffix 万, so 10000 gives 1万 and 19999 also gives 1万. Negative
     * numbers are always under 10000 and come back unchanged.
     */
    fun getNumber(number: Int): String {
        return if (number < 10000) {
            number.toString()
        } else {
            (number / 10000).toString() + "万"
        }
    }

    /**
     * Each row type constant is paired with its layout here. convert relies on this pairing,
     * because the view ids it looks up must exist in the layout chosen for that type.
     */
    init {
        addItemType(HomeHotPostEntity.SINGLEHEIGHT, R.layout.item_home_hot_height)
        addItemType(HomeHotPostEntity.SINGLEWIDTH, R.layout.item_home_hot_width)
        addItemType(HomeHotPostEntity.THREE, R.layout.item_home_hot_three)
        addItemType(HomeHotPostEntity.VIDEO, R.layout.item_home_hot_video)
        addItemType(HomeHotPostEntity.ALLTEXT, R.layout.item_home_all_text)
        addItemType(HomeHotPostEntity.BANNER, R.layout.item_home_hot_banner)
    }
}
