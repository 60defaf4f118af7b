/*
 * Shows a ranked list of hot search keywords, with a rank number, a name and a Glide-loaded image.
 * The row position decides which image fallback is used and how dark the rank number is.
 */
package com.lannotor.waves.adapter

import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.SearchHotEntity

class SearchHotAdapter :
    BaseQuickAdapter<SearchHotEntity.Keywords, BaseViewHolder>(R.layout.item_search_hot) {
    override fun convert(helper: BaseViewHolder?, item: SearchHotEntity.Keywords?) {
        if (helper != null) {
            val tvPosition = helper.getView<TextView>(R.id.t_position)
            val tvName = helper.getView<TextView>(R.id.tv_name)

            // Ranks are 1-based, so position 0 shows "1".
            tvPosition.setText((helper.adapterPosition + 1).toString())
            tvName.setText(item?.name)
            // Only the first two rows get the fallback image while loading or after a failed load.
            if (helper.adapterPosition < 2) {
                Glide.with(mContext).load(item?.image).placeholder(R.mipmap.renmen)
                    .error(R.mipmap.renmen).into(helper.getView(R.id.iv_icon))
            } else {
                Glide.with(mContext).load(item?.image).into(helper.getView(R.id.iv_icon))
            }

            // Positions 0 to 3, shown as ranks 1 to 4, use the darker colour; later ranks use the
            // lighter grey.
            if (helper.adapterPosition < 4) {
                tvPosition.setTextColor(mContext.getResources().getColor(R.color.c_333333))

            } else {

                tvPosition.setTextColor(mContext.getResources().getColor(R.color.c_999999))

            }

        }

    }
}
