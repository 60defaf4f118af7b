/*
 * Binds MyLocalMedia items to item_pic_publish rows. Glide loads each compressPath into iv_photo,
 * and iv_close and tv_set_bg are registered as child click targets for the host. The tv_set_bg
 * label follows the item's isGallery value.
 */
package com.lannotor.waves.ui.publish

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.bean.MyLocalMedia

class PublishPicAdapter : BaseQuickAdapter<MyLocalMedia, BaseViewHolder>(R.layout.item_pic_publish) {
    override fun convert(helper: BaseViewHolder?, item: MyLocalMedia?) {
        if (helper == null) return
        helper?.addOnClickListener(R.id.iv_close)
        helper?.addOnClickListener(R.id.tv_set_bg)
        Glide.with(mContext)
                .load(item?.compressPath)
                .into(helper?.getView<ImageView>(R.id.iv_photo)!!)

        // isGallery 0 picks the first label; any other value, or a null item, picks the second.
        if(item?.isGallery == 0){
            helper?.setText(R.id.tv_set_bg,"设置壁纸")
        }else{
            helper?.setText(R.id.tv_set_bg,"已设置为壁纸")
        }
    }
}
