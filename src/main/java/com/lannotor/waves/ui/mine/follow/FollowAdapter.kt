/*
 * Binds fan and follow entries into item_tuijian rows. Each row loads the avatar with Glide, using
 * the default head image while loading and on error, and shows the nickname and an intro. Clicks
 * on the root button, the avatar and the mutual badge are registered as child clicks, so the
 * host's item-child listener tells them apart by view id. The ismutual flag decides whether the
 * row shows the mutual badge, a follow button, or neither.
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
import com.lannotor.waves.entity.FansAndFollowEntity

class FollowAdapter : BaseQuickAdapter<FansAndFollowEntity.Datas.Data,BaseViewHolder>(R.layout.item_tuijian) {

    override fun convert(helper: BaseViewHolder?, item: FansAndFollowEntity.Datas.Data?) {
        helper?.let {
            Glide.with(mContext).load(item?.avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(helper.getView<ImageView>(R.id.iv_img))
            helper.setText(R.id.tv_name,item?.nickname)
            var intro: String? = ""
            // The fallback text is used only when intro is non-null and empty; a null intro or
            // null item fails the `== true` check, so null is set as the text.
            if (item?.intro?.isEmpty() == true) {
                intro = "这个人很懒，什么也没留下"
            }else{
                intro = item?.intro
            }
            helper.setText(R.id.tv_intro, intro)
            helper.addOnClickListener(R.id.cl_root)
            helper.addOnClickListener(R.id.iv_img)
            helper.addOnClickListener(R.id.tv_each_other)

            val tv_each_other = helper.getView<TextView>(R.id.tv_each_other)
            val cl_root = helper.getView<ConstraintLayout>(R.id.cl_root)

            // Views are recycled, so every branch sets the visibility of both the badge and the
            // button. 1 shows only the badge; 0 shows only the red follow button with the plus
            // icon and fixed label; any other value, null included, hides both.
            when (item?.ismutual) {
                1 -> {
                    tv_each_other.visibility = View.VISIBLE
                    cl_root.visibility = View.GONE
                }
                0->{
                    tv_each_other.visibility = View.GONE
                    cl_root.visibility = View.VISIBLE
                    cl_root.setBackgroundResource(R.drawable.shape_corner_fd3420)
                    helper.setImageResource(R.id.iv_icon,R.mipmap.jia)
                    helper.setText(R.id.tv_desc,"关注")
                    helper.setTextColor(R.id.tv_desc,mContext.resources.getColor(R.color.c_FD3420))
                }
                else -> {
                    tv_each_other.visibility = View.GONE
                    cl_root.visibility = View.GONE
                }

            }

        }
    }

}
