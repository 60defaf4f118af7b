/*
 * Binds each mutual-follow entry to a row with a Glide-loaded avatar and the nickname.
 */
package com.lannotor.waves.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.FansAndFollowEntity

class XiangHuAdapter : BaseQuickAdapter<FansAndFollowEntity.Datas.Data, BaseViewHolder>(R.layout.item_xianghu) {
    override fun convert(helper: BaseViewHolder?, item: FansAndFollowEntity.Datas.Data?) {
        helper?.run {
            // default_head is shown both while the image loads and when it fails, including when
            // the avatar is null.
            Glide.with(mContext).load(item?.avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(getView<ImageView>(R.id.riv_xianghu_c))
            setText(R.id.tv_nickName_xianghu,item?.nickname)
        }
    }
}
