/*
 * Binds followed-user entries into item_follow_follow rows. Each row shows the avatar, the
 * nickname and an intro, with fixed fallback text when the intro is empty, and registers the root
 * button and the avatar as child clicks. The isconcern flag styles the button.
 * FollowFollowFragment changes that flag after a follow or unfollow call succeeds and then
 * re-renders, so this method is what redraws the new state.
 */
package com.lannotor.waves.ui.mine.follow

import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.FansAndFollowEntity

class FollowFollowAdapter : BaseQuickAdapter<FansAndFollowEntity.Datas.Data,BaseViewHolder>(R.layout.item_follow_follow) {

    override fun convert(helper: BaseViewHolder?, item: FansAndFollowEntity.Datas.Data?) {
        helper?.let {helper ->
            Glide.with(mContext).load(item?.avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(helper.getView<ImageView>(R.id.iv_img))
            helper.setText(R.id.tv_name,item?.nickname)
            var intro: String? = ""
            // Only a non-null empty intro gets the fallback text; a null intro or null item falls
            // to the else branch and sets null.
            if (item?.intro?.isEmpty() == true) {
                intro = "这个人很懒，什么也没留下"
            }else{
                intro = item?.intro
            }
            helper.setText(R.id.tv_intro, intro)
            helper.addOnClickListener(R.id.cl_root)
            helper.addOnClickListener(R.id.iv_img)
            val cl_root = helper.getView<ConstraintLayout>(R.id.cl_root)

            // 1 gives the grey style with the confirm icon and the followed label; 0 gives the red
            // style with the plus icon and the follow label. Other values change no view here.
            when (item?.isconcern) {
                1 -> {
                    cl_root.setBackgroundResource(R.drawable.shape_corner_999999)
                    helper.setImageResource(R.id.iv_icon,R.mipmap.confirm)
                    helper.setText(R.id.tv_desc,"已关注")
                    helper.setTextColor(R.id.tv_desc,mContext.resources.getColor(R.color.c_999999))
                }
                0->{
                    cl_root.setBackgroundResource(R.drawable.shape_corner_fd3420)
                    helper.setImageResource(R.id.iv_icon,R.mipmap.jia)
                    helper.setText(R.id.tv_desc,"关注")
                    helper.setTextColor(R.id.tv_desc,mContext.resources.getColor(R.color.c_FD3420))
                }
                else -> {}

            }

        }
    }

}
