/*
 * Binds each conversation row: avatar through Glide, nickname, a short content preview, update
 * time and unread badge. Taps on the avatar, the delete area and the whole row are registered as
 * child clicks, and the adapter's child click listener handles them.
 */
package com.lannotor.waves.ui.message

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.MessageListEntity

class MessageMessageAdapter :
    BaseQuickAdapter<MessageListEntity.Data, BaseViewHolder>(R.layout.item_message_message) {
    override fun convert(helper: BaseViewHolder?, item: MessageListEntity.Data?) {
        helper?.run {
            addOnClickListener(R.id.iv)
            addOnClickListener(R.id.ll_delete)
            addOnClickListener(R.id.rl)
            Glide.with(mContext).load(
                item?.avatar
            ).into(getView<ImageView>(R.id.iv))
            setText(R.id.tv_name, item?.nickname)
            if (item != null && (item?.content?.startsWith("http") == true)) {
                if (item?.content?.endsWith("jpg") == true || item?.content?.endsWith("jpeg") == true || item?.content?.endsWith(
                        "png"
                    ) == true
                ) {
                    setText(R.id.tv_content, "图片")
                } else {
                    setText(R.id.tv_content, "语音")
                }
            } else {
                setText(R.id.tv_content, item?.content)
            }
            setText(R.id.tv_time, item?.updatetime_text)
            setText(
                R.id.mTvCount,
                item?.read_num.toString()
            )
            // The badge appears only when read_num is not zero, for example 2 shows "2".
            if (item?.read_num == 0) {
                setVisible(R.id.mTvCount, false)
            } else {
                setVisible(R.id.mTvCount, true)
            }
        }
    }
}
