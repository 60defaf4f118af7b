/*
 * Binds each CommentListEntity.CommentList.Data item into an item_post_discuss row of a
 * BaseQuickAdapter list. convert first registers six child views for clicks, so the hosting
 * screen's item-child click handler receives taps on them. It then loads the avatar with Glide and
 * fills the name, time, comment text, counts and reply preview. Last, it picks the ll_zan image
 * from islike.
 */
package com.lannotor.waves.ui.publish

import android.text.Html
import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.R
import com.lannotor.waves.entity.CommentListEntity

class PostDiscussAdapter : BaseQuickAdapter<CommentListEntity.CommentList.Data, BaseViewHolder>(R.layout.item_post_discuss) {
    override fun convert(helper: BaseViewHolder?, item: CommentListEntity.CommentList.Data?) {
        if (helper == null) return
        helper?.addOnClickListener(R.id.tv_replay_info)
        helper?.addOnClickListener(R.id.iv_head_icon)
        helper?.addOnClickListener(R.id.ll_zan)
        helper?.addOnClickListener(R.id.tv_replay_more)
        helper?.addOnClickListener(R.id.ll_discuss)
        helper?.addOnClickListener(R.id.tv_info)

        Glide.with(mContext).load(item?.avatar).into(helper?.getView<ImageView>(R.id.iv_head_icon)!!)
        helper?.setText(R.id.tv_name, item?.nickname)
        helper?.setText(R.id.tv_time, item?.createtime_text)
        val frinds = item?.friend_list
       // Joins friend nicknames into a space-separated mention prefix; nicknames "a" and "b" give
       // "@a @b".
       val s = item?.let { frinds?.map { "@${it.nickname}" }?.joinToString(separator = " ") }

        // Each part gets its own font tag, so Html.fromHtml colors the mention prefix apart from
        // the comment content.
        val htmlRedPackage = "<span>" + "<font color=\"#3BB0FF\">$s</font>" + "<font color=\"#0000000\">${item?.content}</font> </span>"
        helper?.setText(R.id.tv_info, Html.fromHtml(htmlRedPackage))

        // The reply card c1 is hidden only when re_comment_num is exactly 0. A null item or null
        // count takes the VISIBLE branch.
        if (item?.re_comment_num == 0) {
            helper?.getView<CardView>(R.id.c1)?.visibility = View.GONE
        } else {
            helper?.getView<CardView>(R.id.c1)?.visibility = View.VISIBLE
        }

        helper?.setText(R.id.tv_replay_nickname, item?.re_comment?.nickname)
        helper?.setText(R.id.tv_replay_info, item?.re_comment?.content)
        helper?.setText(R.id.tv_dianzan, item?.like_num.toString())
        helper?.setText(R.id.tv_replay_more, "查看全部${item?.re_comment_num ?: 0}条回复 >")
        helper?.setText(R.id.tv_pinglun, item?.comment_num.toString())
        // islike 0 shows dianzan; any other value, a null item included, shows dianzan_has.
        if (item?.islike == 0) {
            helper?.setImageResource(R.id.ll_zan, R.mipmap.dianzan)
        } else {
            helper?.setImageResource(R.id.ll_zan, R.mipmap.dianzan_has)
        }
    }

}
