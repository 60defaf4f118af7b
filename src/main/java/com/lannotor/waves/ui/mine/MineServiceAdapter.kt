/*
 * Binds each ServiceTool to an item_common_mine row, loading its image with Glide and showing its
 * name in the tv view.
 */
package com.lannotor.waves.ui.mine

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.ServiceTool

class MineServiceAdapter: BaseQuickAdapter<ServiceTool, BaseViewHolder>(R.layout.item_common_mine) {
    override fun convert(helper: BaseViewHolder?, item: ServiceTool?) {
        // A null holder or a null item returns early and leaves the row as it was.
        if (helper == null || item == null) {
            return
        }
        Glide.with(mContext).load(item.image).into(  helper.getView<ImageView>(R.id.mine_service_image))
        helper.setText(R.id.tv, item.name)
    }
}
