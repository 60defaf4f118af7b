/*
 * Binds each recommended user to an item_follow row: the avatar through Glide, the name, the intro
 * and a follow button styled from isconcern. The fragment handles the registered child clicks.
 * After a follow change it updates isconcern and calls notifyDataSetChanged, which re-runs convert
 * and restyles the button.
 */
package com.lannotor.waves.ui.mine.follow

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.RecommendListEntity

class TuijianAdapter :
    BaseQuickAdapter<RecommendListEntity.RecommendList.Data, BaseViewHolder>(R.layout.item_follow) {
    override fun convert(helper: BaseViewHolder?, item: RecommendListEntity.RecommendList.Data?) {
        if (helper != null) {
            // The default head drawable shows while the image loads and when loading fails.
            Glide.with(mContext)
                .load(item?.avatar)
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head).into(helper.getView<ImageView>(R.id.iv_head))
            // An intro of length 0 shows a fixed default sentence; a null intro makes the
            // comparison false, so null is set as the text.
            helper.setText(R.id.tv_name, item?.nickname).setText(
                R.id.tv_desc, if (item?.intro?.length == 0) {
                    "这个人很懒，什么也没留下"
                } else {
                    item?.intro
                }
            )
            // Registered on every bind so that BaseQuickAdapter passes these taps, with the row
            // position, to the fragment's item-child listener.
            helper.addOnClickListener(R.id.look_select)
            helper.addOnClickListener(R.id.iv_head)
            helper.addOnClickListener(R.id.tv_each_other)
            val each=helper.getView<TextView>(R.id.tv_each_other)
            val look: ConstraintLayout =helper.getView(R.id.look_select)
            // isconcern 0 gives the red follow style and 1 the grey followed style; any other
            // value, or a null item, hides both the button and tv_each_other.
            when (item?.isconcern) {
                0 -> {
                    each.visibility =View.GONE
                    look.visibility =View.VISIBLE
                    look.setBackgroundResource(R.drawable.shape_corner_fd3420)
                    // The follow label has its own view, so the intro set in tv_desc above stays.
                    helper.setImageResource(R.id.iv_follow, R.mipmap.jia).setText(R.id.tv_attention, "关注")
                        .setTextColor(R.id.tv_attention,mContext.resources.getColor(R.color.c_FD3420))
                }
                1 -> {
                    each.visibility =View.GONE
                    look.visibility =View.VISIBLE
                    look.setBackgroundResource(R.drawable.shape_corner_999999)
                    helper.setImageResource(R.id.iv_follow, R.mipmap.confirm).setText(R.id.tv_attention, "已关注")
                        .setTextColor(R.id.tv_attention,mContext.resources.getColor(R.color.c_999999))
                }
                else -> {
                    look.visibility =View.GONE
                    each.visibility =View.GONE
                }
            }
        }
    }
}
