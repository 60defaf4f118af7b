/*
 * Binds each reply row of a discussion: loads the avatar with Glide, fills nickname and time, and
 * renders mentioned friends ahead of the reply text as colored HTML, with taps on avatar and text
 * going to the adapter's child-click listener.
 */
package com.lannotor.waves.adapter

import android.text.Html
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.AllDiscussEntity

class AllReplayAdapter : BaseQuickAdapter<AllDiscussEntity.ReCommentList.Data, BaseViewHolder>(R.layout.item_all_replay) {
    override fun convert(helper: BaseViewHolder?, item: AllDiscussEntity.ReCommentList.Data?) {
        helper?.apply {
            addOnClickListener(R.id.detail_content)
            addOnClickListener(R.id.detail_head)
            Glide.with(mContext).load(item?.avatar).into(getView<ImageView>(R.id.detail_head))
            setText(R.id.replay_nick, item?.nickname)
            setText(R.id.te, item?.createtime_text)
            // Mentions become '@'-prefixed nicknames joined by spaces, e.g. friends A and B give
            // "@A @B" before the content.
            setText(R.id.detail_content, Html.fromHtml("<span><font color=\"#3BB0FF\">${item?.friend_list?.map { "@${it.nickname}" }?.joinToString(" ")}" +
                    "</font><font color=\"#0000000\">${item?.content}</font> </span>"))
        }
    }
}
